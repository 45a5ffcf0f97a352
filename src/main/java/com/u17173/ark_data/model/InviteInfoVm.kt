/*
 * Holds one invitation: the inviter, the target server's details and counts, the invite code, and
 * joined and visited flags.
 */
package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InviteInfoVm(
    var id:String? = "",
    var invitorAvatar: String? = "",
    var invitorUsername: String? = "",
    var serverIcon: String? = "",
    var serverTag: String? = "",
    var serverCount: Int = 0,
    var serverName: String? = "",
    var serverId: String? = "",
    var joined: Boolean = false,
    var serverIntro: String? = "",
    var serverMembersCount: Int = 0,
    var inviteCode: String? = "",
    var isVisited: Boolean = false
) : Parcelable

package com.u17173.ark_data.vm

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 频道聊天分享页顶部的服务器信息，经 Intent（invite_server）传递
 *
 * @param rejectVisitor 是否拒绝访客
 */
@Parcelize
data class InviteServerVm(
    var serverId: String?,
    var serverTitle: String?,
    var secretCode: String?,
    var inviteCode: String?,
    var memberCount: Int,
    var channelTitle: String?,
    var serverIcon: String?,
    var rejectVisitor: Boolean
) : Parcelable

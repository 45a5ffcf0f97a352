package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * 服务器成员，经 Intent（server_member、role_users_params）传递
 *
 * @param alias 在服务器内的昵称
 * @param districtLabel 地区
 * @param gender male、female 或 secret
 * @param isOnline 是否在线
 * @param roles 成员的角色
 * @param lastSeenAt 最后在线时间
 */
@Parcelize
data class ServerUser(
    var alias: String? = null,
    var avatar: String? = null,
    var districtLabel: String? = null,
    var email: String? = null,
    var gender: String? = null,
    var hasUpdatedProfile: Boolean = false,
    var id: String? = null,
    var isOnline: Boolean = false,
    var roles: List<Role>? = null,
    var summary: String? = null,
    var username: String? = null,
    var lastSeenAt: Date? = null
) : Parcelable {
    val online: Boolean
        get() = isOnline
}

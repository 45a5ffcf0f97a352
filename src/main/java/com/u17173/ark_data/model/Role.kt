package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 服务器角色，经 Intent（role_params）传递
 *
 * @param isDefault 1 为默认角色（全体成员），不可删除
 * @param badgeColor 角色徽章颜色，如 #a6b2c2
 * @param useBadgeColor 是否显示徽章颜色
 * @param users 角色成员
 */
@Parcelize
data class Role(
    var id: String? = null,
    var name: String? = null,
    var isDefault: Int = 0,
    var permissions: List<Permission>? = null,
    var serverId: String? = null,
    var badgeColor: String? = null,
    var useBadgeColor: Boolean = false,
    var users: ArrayList<ServerUser>? = null
) : Parcelable

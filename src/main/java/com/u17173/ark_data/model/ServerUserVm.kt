package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 成员列表的一项，经 Intent（server_user_params）传递
 *
 * @param username 昵称（有服务器昵称时为服务器昵称）
 * @param letter 昵称拼音首字母，用于索引；非字母为 #
 */
@Parcelize
data class ServerUserVm(
    var id: String?,
    var username: String?,
    var avatar: String?,
    var letter: Char,
    var roles: List<Role>
) : Parcelable

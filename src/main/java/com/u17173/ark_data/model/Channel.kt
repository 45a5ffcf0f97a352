package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the parcel code from constructor properties, so every property type, including
 * the nested override classes, must itself be Parcelable.
 */
@Parcelize
data class Channel(
    var id: String?,
    var title: String?,
    var unread: UnReadMessage? = null,
    var latestMessageContent: String? = null,
    var isSubscribeChannel: Boolean = false,
    var needNotified: Boolean = false,
    var intro: String = "",
    var permissionOverride: PermissionOverride? = null,
    var hideWhenDenyVisit: Boolean = false
) : Parcelable {
    /// 渠道权限的覆写
    @Parcelize
    data class PermissionOverride(
        val visitChannel: PermissionRoles,
        val createMessage: PermissionRoles
    ) : Parcelable {
        @Parcelize
        data class PermissionRoles(var denyAny: Boolean, var allowRoleIds: ArrayList<String>?) : Parcelable
    }
}

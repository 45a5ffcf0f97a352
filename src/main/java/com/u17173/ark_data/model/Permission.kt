package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 权限项；作为 Role 的一部分经 Intent 传递
 *
 * @param slug 权限标识
 * @param roleHasPermission 当前角色是否拥有该权限
 */
@Parcelize
data class Permission(
    var id: String? = null,
    var slug: String? = null,
    var title: String? = null,
    var description: String? = null,
    var roleHasPermission: Boolean = false
) : Parcelable

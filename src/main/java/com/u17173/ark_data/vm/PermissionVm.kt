package com.u17173.ark_data.vm

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 当前用户拥有的一项权限
 *
 * @param slug 权限标识，见 PermissionType
 */
@Parcelize
data class PermissionVm(
    var id: String?,
    var slug: String?,
    var description: String?
) : Parcelable

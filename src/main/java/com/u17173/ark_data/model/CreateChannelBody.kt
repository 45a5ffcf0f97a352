/*
 * Holds the settings for a new channel; each field has a default, so construction with no
 * arguments works.
 */
package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties.
 */
@Parcelize
data class CreateChannelBody(
    var title: String? = "",
    var intro: String? = "",
    val createMessageRoleIds: ArrayList<Int> = ArrayList(),
    val visitChannelRoleIds: ArrayList<Int> = ArrayList(),
    var isSubscribeChannel: Boolean = true,
    var hideWhenDenyVisit: Boolean = true,
    var createMessagePermissionType: Int = 0,
    var visitPermissionType: Int = 0
) : Parcelable

/*
 * Carries file metadata read by Gson and, through @Parcelize, can be passed between Android
 * components as a Parcelable.
 */
package com.u17173.ark_data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * key and mimeType have no defaults, so every constructor call must supply them.
 */
@Parcelize
data class Attachment(
    var filename: String? = "",
    var format: String? = "",
    var width: Int? = 0,
    var height: Int? = 0,
    var key: String?,
    @SerializedName("mimeType")
    var mimeType: String?,
    var size: Long? = 0,
    var fsize: Long? = 0,
    var url: String? = ""
) : Parcelable

/*
 * Describes an emoji by alias, id and raw text; all three are nullable but must be passed
 * explicitly, and @Parcelize makes it parcelable.
 */
package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Emoji(
    var enAlias: String?,
    var id: String?,
    var raw: String?
) : Parcelable

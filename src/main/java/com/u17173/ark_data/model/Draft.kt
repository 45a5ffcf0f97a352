/*
 * Keeps unsent message text together with its mention ranges, both defaulting to empty; @Parcelize
 * lets it travel through a Bundle.
 */
package com.u17173.ark_data.model

import android.os.Parcelable
import com.u17173.ark_data.vm.MentionRange
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Draft(
    var content: String="",
    var mentionRanges: ArrayList<MentionRange> = ArrayList()
): Parcelable

package com.u17173.ark_data.vm

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 输入框里的一处 @ 提及所占的文字范围 [from, to)
 *
 * @param id 被提及的用户或频道 id；everyone 为所有人
 * @param name 显示名
 * @param type 0 提及用户，1 提及频道
 */
@Parcelize
data class MentionRange(
    var id: String?,
    var name: String?,
    @JvmField var from: Int,
    @JvmField var to: Int,
    var type: Int
) : Parcelable, Comparable<MentionRange> {

    /** The range lies inside [start, end]. */
    fun isWrapped(start: Int, end: Int): Boolean = start <= from && to <= end

    /** start or end falls strictly inside the range. */
    fun isWrappedBy(start: Int, end: Int): Boolean =
        (start in (from + 1) until to) || (end in (from + 1) until to)

    /** [start, end] lies inside the range. */
    fun contains(start: Int, end: Int): Boolean = from <= start && end <= to

    /** The selection covers exactly the range, in either direction. */
    fun isEqual(start: Int, end: Int): Boolean =
        (from == start && to == end) || (from == end && to == start)

    /** The nearer edge of the range to value. */
    fun getAnchorPosition(value: Int): Int = if (value - from - (to - value) >= 0) to else from

    fun setOffset(offset: Int) {
        from += offset
        to += offset
    }

    override fun compareTo(other: MentionRange): Int = from - other.from
}

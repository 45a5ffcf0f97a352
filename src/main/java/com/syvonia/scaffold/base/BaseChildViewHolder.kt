package com.syvonia.scaffold.base

import android.view.View

/**
 * A part of a row (the user header, the reactions) with an item of its own, bound by the row's holder through
 * setChildData.
 */
open class BaseChildViewHolder<ChildItemData>(
    private val view: View,
    private val viewHolder: BaseViewHolder<*>
) {

    /**
     * The item last bound with setChildData. Its JVM accessors are renamed so that setChildData(item) below is the
     * one reached by that name.
     */
    @get:JvmName("childData")
    @set:JvmName("childData")
    var childData: ChildItemData? = null

    open fun setChildData(childItemData: ChildItemData) {
        childData = childItemData
    }

    /**
     * Always returns the holder given at construction; it cannot be reassigned.
     */
    val parentViewHolder: BaseViewHolder<*>
        get() = viewHolder

}

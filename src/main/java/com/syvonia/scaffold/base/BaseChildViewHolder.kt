package com.syvonia.scaffold.base

import android.view.View

open class BaseChildViewHolder<ChildItemData>(
    private val view: View,
    private val viewHolder: BaseViewHolder<*>
) {

    var childData: ChildItemData? = null

    /**
     * Always returns the holder given at construction; it cannot be reassigned.
     */
    val parentViewHolder: BaseViewHolder<*>
        get() = viewHolder

}

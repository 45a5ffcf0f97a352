package com.syvonia.scaffold.base

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

@Suppress("UNCHECKED_CAST")
open class BaseViewHolder<ItemData>(view: View) : RecyclerView.ViewHolder(view), LayoutContainer {

    /**
     * The item last bound with setData; null before the first bind. Subclasses bind their views in setData and read
     * the item back with getData (in click listeners).
     */
    @get:JvmName("data")
    @set:JvmName("data")
    var data: ItemData? = null
        private set

    open fun setData(itemData: ItemData) {
        data = itemData
    }

    fun getData(): ItemData? = data

    /**
     * The row's view, for the views the holder looks up in it.
     */
    override val containerView: View
        get() = itemView

    /**
     * lazy初始化
     */
    val context: Context by lazy { itemView.context }

}

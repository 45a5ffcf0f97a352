package com.syvonia.scaffold.base

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

@Suppress("UNCHECKED_CAST")
open class BaseViewHolder<ItemData>(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Starts null; setData sets it.
     */
    var data: ItemData? = null

    /**
     * Binds the item: subclasses show it and call super, which keeps it in data.
     */
    open fun setData(itemData: ItemData) {
        data = itemData
    }

    /**
     * lazy初始化
     */
    val context: Context by lazy { itemView.context }

}

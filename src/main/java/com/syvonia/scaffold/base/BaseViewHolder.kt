package com.syvonia.scaffold.base

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

@Suppress("UNCHECKED_CAST")
open class BaseViewHolder<ItemData>(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Starts null and is never set by this class.
     */
    var data: ItemData? = null

    /**
     * lazy初始化
     */
    val context: Context by lazy { itemView.context }

}

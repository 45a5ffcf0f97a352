/*
 * Leaves item spacing in a RecyclerView to a callback supplied by the caller. The callback
 * receives the item's adapter position, the offset rectangle to fill and the current state.
 */
package com.u17173.ark_client_android.compoent.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DebugLog

/**
 * 聊天列表的Item间距，偏移由回调设置
 */
class ChatItemMidDecoration(val callback: (index: Int, outRect: Rect, state: RecyclerView.State) -> Unit) :
    RecyclerView.ItemDecoration() {
    /**
     * The callback is skipped when state is null, so outRect keeps the values set by the
     * superclass.
     */
    private fun invokeCallback(index: Int, outRect: Rect, state: RecyclerView.State?) {
        state?.let { notNullState ->
            callback.invoke(index, outRect, notNullState)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // adapterPosition can be -1 while an adapter update is pending; the callback receives that
        // value unchanged.
        val index = parent.getChildViewHolder(view).adapterPosition
        DebugLog.log("ChatItemMidDecoration", index.toString())
        invokeCallback(index, outRect, state)
    }
}

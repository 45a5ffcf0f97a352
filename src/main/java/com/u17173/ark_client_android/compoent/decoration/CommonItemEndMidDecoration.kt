/*
 * Spaces items along one axis with pixel values that the caller sets after construction. The first
 * item gets edgePadding on its leading side and every other item gets middlePadding. The last item
 * also gets lastPadding on its trailing side. An orientation other than HORIZONTAL is laid out
 * vertically, including the default 0.
 */
package com.u17173.ark_client_android.compoent.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CommonItemEndMidDecoration : RecyclerView.ItemDecoration() {

    var middlePadding: Int = 0

    var edgePadding: Int = 0

    var lastPadding: Int = 0

    var orientation: Int = 0

    /**
     * Example with edge 16, middle 8, last 24 and three items: the left offsets are 16, 8 and 8,
     * and only index 2 gets right = 24. A single item gets both 16 and 24.
     */
    private fun applyHorizontalOffsets(index: Int, outRect: Rect, state: RecyclerView.State?) {
        // 如果是第一个，距离起始边仅为 edgePadding,
        // 如果不是，距离起始边仅为 middlePadding,
        outRect.left = when (index) {
            0 -> edgePadding
            else -> middlePadding
        }

        // 如果是最后一个，距离结束边为 lastPadding
        state?.let { nonNullState ->
            if (index == nonNullState.itemCount -1) {
                outRect.right = lastPadding
            }
        }
    }


    private fun applyVerticalOffsets(index: Int, outRect: Rect, state: RecyclerView.State?) {
        // 如果是第一个，距离起始边仅为 edgePadding,
        // 如果不是，距离起始边仅为 middlePadding,
        outRect.top = when (index) {
            0 -> edgePadding
            else -> middlePadding
        }

        // 如果是最后一个，距离结束边为 lastPadding
        state?.let { nonNullState ->
            if (index == nonNullState.itemCount -1) {
                outRect.bottom= lastPadding
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The layout position is compared with state.itemCount to find the first and last items.
        val index = parent.getChildViewHolder(view).layoutPosition
        if (orientation == RecyclerView.HORIZONTAL) {
            applyHorizontalOffsets(index, outRect,state)
        } else {
            applyVerticalOffsets(index, outRect,state)
        }
    }
}

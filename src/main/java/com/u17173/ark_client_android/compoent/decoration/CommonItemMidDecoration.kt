/*
 * Spaces items evenly along one axis and uses the same edge padding at both ends. The dp values
 * are converted to pixels once, at construction, through App.instance, so the application must
 * already be created. The orientation is fixed at construction; any value other than HORIZONTAL is
 * laid out vertically. The first item gets the edge padding on its leading side and the others get
 * the middle padding. The last item also gets the edge padding on its trailing side.
 */
package com.u17173.ark_client_android.compoent.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.u17173.ark_client_android.App
import com.yalantis.ucrop.util.ScreenUtils

/**
 *  通用的Item 水平均匀分布的间距计算, 支持垂直
 */
class CommonItemMidDecoration(startEndPaddingDp: Int, middlePaddingDp: Int, private val orientation: Int) :
    RecyclerView.ItemDecoration() {

    private val middlePadding: Int = ScreenUtils.dip2px(App.instance, middlePaddingDp.toFloat())

    private val edgePadding: Int = ScreenUtils.dip2px(App.instance, startEndPaddingDp.toFloat())

    private fun applyHorizontalOffsets(index: Int, outRect: Rect, state: RecyclerView.State?) {
        // 如果是第一个，距离起始边仅为 edgePadding,
        // 如果不是，距离起始边仅为 middlePadding,
        outRect.left = when (index) {
            0 -> edgePadding
            else -> middlePadding
        }

        // 如果是最后一个，距离结束边为 edgePadding
        state?.let { nonNullState ->
            if (index == nonNullState.itemCount - 1) {
                outRect.right = edgePadding
            }
        }
    }


    /**
     * Example after conversion, with edge 24 px, middle 12 px and three items: the tops are 24, 12
     * and 12, and the last item's bottom is 24. A single item gets 24 at both top and bottom.
     */
    private fun applyVerticalOffsets(index: Int, outRect: Rect, state: RecyclerView.State?) {

        // 如果是第一个，距离起始边仅为 edgePadding,
        // 如果不是，距离起始边仅为 middlePadding,
        outRect.top = when (index) {
            0 -> edgePadding
            else -> middlePadding
        }

        // 如果是最后一个，距离结束边为 edgePadding
        state?.let { nonNullState ->
            if (index == nonNullState.itemCount - 1) {
                outRect.bottom = edgePadding
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Uses the layout position, so the first and last items are found by where they sit in the
        // current layout.
        val index = parent.getChildViewHolder(view).layoutPosition

        if (orientation == RecyclerView.HORIZONTAL) {
            applyHorizontalOffsets(index, outRect, state)
        } else {
            applyVerticalOffsets(index, outRect, state)
        }
    }
}

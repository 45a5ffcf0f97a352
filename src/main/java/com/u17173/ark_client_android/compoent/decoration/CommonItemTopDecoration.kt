/*
 * Adds spacing only on each item's leading side: the edge padding before the first item and the
 * middle padding before every other item. No trailing offset is set, so nothing follows the last
 * item. The dp values become pixels at construction through App.instance. The two-argument
 * constructor defaults to horizontal.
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
class CommonItemTopDecoration(startEndPaddingDp: Int, middlePaddingDp: Int,private val orientation: Int) : RecyclerView.ItemDecoration() {

    private val middlePadding: Int = ScreenUtils.dip2px(App.instance, middlePaddingDp.toFloat())

    private val edgePadding: Int = ScreenUtils.dip2px(App.instance, startEndPaddingDp.toFloat())

    constructor(startEndPaddingDp: Int, middlePaddingDp: Int): this(startEndPaddingDp,middlePaddingDp, RecyclerView.HORIZONTAL)

    /**
     * The state parameter is not read here; the last item gets no end offset.
     */
    private fun applyHorizontalOffsets(index: Int, outRect: Rect, state: RecyclerView.State?) {
        // 如果是第一个，距离起始边仅为 edgePadding,
        // 如果不是，距离起始边仅为 middlePadding,
        outRect.left = when (index) {
            0 -> edgePadding
            else -> middlePadding
        }
    }


    /**
     * Example after conversion, with edge 20 px, middle 10 px and three items: the tops are 20, 10
     * and 10, and every bottom stays at the superclass value.
     */
    private fun applyVerticalOffsets(index: Int, outRect: Rect, state: RecyclerView.State?) {

        // 如果是第一个，距离起始边仅为 edgePadding,
        // 如果不是，距离起始边仅为 middlePadding,
        outRect.top = when (index) {
            0 -> edgePadding
            else -> middlePadding
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Any orientation other than HORIZONTAL, including VERTICAL, takes the vertical branch.
        val index = parent.getChildViewHolder(view).layoutPosition
        if (orientation == RecyclerView.HORIZONTAL) {
            applyHorizontalOffsets(index, outRect,state)
        } else {
            applyVerticalOffsets(index, outRect,state)
        }
    }
}

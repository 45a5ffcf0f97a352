/*
 * Spaces RecyclerView items along one axis, horizontal by default. The first item gets the edge
 * padding before it, each later item gets the middle padding, and the last item also gets the edge
 * padding after it. Both dp values are turned into pixels once, at construction, using
 * App.instance.
 */
package com.u17173.ark_client_android.compoent.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.u17173.ark_client_android.App
import com.yalantis.ucrop.util.ScreenUtils

class CommonItemDecoration @JvmOverloads constructor(startEndPaddingDp: Int, middlePaddingDp: Int, private val orientation: Int = RecyclerView.HORIZONTAL) : RecyclerView.ItemDecoration() {

    private val edgePaddingPx = ScreenUtils.dip2px(App.instance, startEndPaddingDp.toFloat())
    private val middlePaddingPx = ScreenUtils.dip2px(App.instance, middlePaddingDp.toFloat())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutPosition = parent.getChildViewHolder(view).layoutPosition
        if (orientation == RecyclerView.HORIZONTAL) {
            applyHorizontalOffsets(layoutPosition, outRect, state)
        } else {
            applyVerticalOffsets(layoutPosition, outRect, state)
        }
    }

    /**
     * With 8 and 20 dp and three items, the left offsets are 8, 20 and 20 dp, and only the third
     * item gets an 8 dp right offset.
     */
    fun applyHorizontalOffsets(position: Int, rect: Rect, state: RecyclerView.State?) {
        rect.left = if (position == 0) edgePaddingPx else middlePaddingPx
        // A null state skips the trailing padding.
        state?.let {
            if (position == it.itemCount - 1) rect.right = edgePaddingPx
        }
    }

    fun applyVerticalOffsets(position: Int, rect: Rect, state: RecyclerView.State?) {
        rect.top = if (position == 0) edgePaddingPx else middlePaddingPx
        state?.let {
            if (position == it.itemCount - 1) rect.bottom = edgePaddingPx
        }
    }
}

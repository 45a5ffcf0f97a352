/*
 * Makes a header scroll away before its content. The single child must be a ViewGroup with the
 * header at index 0 and the content at index 1. The content is sized to this view's height, and
 * upward nested scrolls are taken here until the header and its top margin are off screen.
 */
package com.u17173.ark_client_android.compoent.scroll

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView

class NestedScrollParentView : NestedScrollView {

    private var contentView : View? = null
    private var headerView : View? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // If the first child is not a ViewGroup, both views stay null and onNestedPreScroll falls
        // back to the default behaviour.
        contentView = (getChildAt(0) as? ViewGroup)?.getChildAt(1)
        headerView = (getChildAt(0) as? ViewGroup)?.getChildAt(0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        contentView?.apply {
            // Runs after super so that measuredHeight is known. Replacing layoutParams applies the
            // new height on a later layout pass.
            layoutParams = layoutParams.apply {
                height = this@NestedScrollParentView.measuredHeight
            }
        }
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (headerView == null || contentView == null) {
            super.onNestedPreScroll(target, dx, dy, consumed, type)
            return
        }

        // 向上滚动且顶部 View 尚未完全滚出时，由父布局消费滚动，显示下方的 Content
        if (dy > 0 && scrollY < headerView!!.measuredHeight + ((headerView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)) {
            scrollBy(0, dy)
            consumed[1] = dy
        }
    }
}

package com.u17173.ark_client_android.compoent.pilelayout

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.syvonia.scaffold.utils.ScreenUtil

/**
 * A row of views piled from left to right, each one covering the right part of the one before by a fixed overlap
 * (a role's avatars in the role preview).
 */
class PileLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val overlap = ScreenUtil.dp2px(10f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            width += child.measuredWidth - if (i > 0) overlap else 0
            height = maxOf(height, child.measuredHeight)
        }
        setMeasuredDimension(resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(left, paddingTop, left + child.measuredWidth, paddingTop + child.measuredHeight)
            left += child.measuredWidth - overlap
        }
    }
}

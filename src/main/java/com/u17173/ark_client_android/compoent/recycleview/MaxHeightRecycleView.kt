/*
 * Lets a RecyclerView grow only up to a maximum height read from its layout attributes. Without a
 * positive value it measures as usual.
 */
package com.u17173.ark_client_android.compoent.recycleview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.u17173.ark_client_android.R

class MaxHeightRecycleView(context: Context, private val attributes: AttributeSet?) : RecyclerView(context, attributes) {

    /**
     * Declared before init, so its zero initializer runs first and does not overwrite the loaded
     * value.
     */
    private var maxHeight: Int = 0

    init {
        loadAttributes()
    }

    private fun loadAttributes() {
        val a = context.obtainStyledAttributes(attributes, R.styleable.MaxHeightRecycleView)
        maxHeight = a.getLayoutDimension(0, maxHeight)
        a.recycle()
    }

    /**
     * 设置了最大高度时，以 AT_MOST 模式限制测量高度
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        var heightSpecNew = heightSpec
        if (maxHeight > 0) {
            // For example, a maxHeight of 300px gives AT_MOST 300. A 500px list is limited to
            // 300px and a 120px list can stay smaller. The parent's spec is dropped entirely.
            heightSpecNew = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthSpec, heightSpecNew)
    }
}

/*
 * Shows an image with radius styling and overlays up to two characters of a title, bold and
 * centered. Init fills textSize and textColor from attributes, falling back to a 14dp size and
 * white. The lazily built paint reads them only at its first draw.
 */
package com.u17173.ark_client_android.compoent.textview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import com.syvonia.scaffold.utils.ResourcesUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R

class ImageTextView(context: Context, attrs: AttributeSet) : QMUIRadiusImageView(context, attrs) {
    private val textPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = this@ImageTextView.textSize.toFloat()
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }
    }

    private var title = ""
    private var textSize = 0
    private var textColor = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView)
        textSize = typedArray.getDimensionPixelSize(
            1,
            ResourcesUtil.getDimens(R.dimen.base_text_size_14dp).toInt()
        )
        textColor = typedArray.getColor(
            0,
            ResourcesUtil.getColor(R.color.base_white)
        )
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // With no title, only the image is drawn.
        if (TextUtils.isEmpty(title)) {
            return
        }

        val widthCenter = (width / 2f)
        // The baseline sits below the vertical center by the font's bottom metric.
        val baseLine = height / 2f + textPaint.fontMetrics.bottom

        // Only the first two characters of the title are drawn
        canvas?.drawText(
            title.substring(0, title.length.coerceAtMost(2)),
            widthCenter,
            baseLine,
            textPaint
        )
    }

    /**
     * Only stores the title; it appears on the view's next draw pass.
     */
    fun setTitle(title: String) {
        this.title = title
    }
}

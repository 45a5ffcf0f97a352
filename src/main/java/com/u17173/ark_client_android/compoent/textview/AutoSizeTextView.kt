/*
 * Draws a single line of bold, centered text scaled to fit the view's measured width and height,
 * with a filled bar in a second color along the text's lower edge. Colors and the initial text
 * come from styled attributes read once in init. setText replaces the text and invalidates. onDraw
 * recomputes the font size and the bar geometry on every pass, so the size follows both the text
 * length and the view dimensions.
 */
package com.u17173.ark_client_android.compoent.textview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import kotlin.math.max

class AutoSizeTextView(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {
    private var textColor: Int = 0
    private var reactColor: Int = 0

    private var text: String = ""
    /**
     * The paint is created lazily, so it picks up textColor as init set it; onDraw later rewrites
     * its color and size.
     */
    private val textPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
            letterSpacing = 0.2F
        }
    }
    private val reactPaint by lazy {
        Paint().apply {
            color = reactColor
        }
    }
    private val bounds by lazy { Rect() }

    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AutoSizeTextView)
        textColor =
            typedArray.getColor(
                2,
                ResourcesUtil.getColor(R.color.base_text_1_color)
            )
        reactColor =
            typedArray.getColor(
                0,
                ResourcesUtil.getColor(R.color.yellow)
            )
        // A missing text attribute leaves text empty, which makes onDraw return without drawing.
        text = typedArray.getString(
            1
        ) ?: ""
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (TextUtils.isEmpty(text)) {
            return
        }
        visibility = View.VISIBLE
        // The font size allows 1.2 units of width per character: a width of 300 with five
        // characters gives 300 / 6 = 50, which a height of 40 then caps to 40.
        val textSize = (measuredWidth / (text.length * 1.2F)).coerceAtMost(
            measuredHeight.toFloat()
        )
        textPaint.textSize = textSize
        // If the font's top-to-bottom span exceeds the view height, the size shrinks by that
        // excess; for example, a height of 40 and a span of 46 give 34.
        textPaint.textSize = textSize.coerceAtMost(
            measuredHeight -
                    max(0F, textPaint.fontMetrics.bottom - textPaint.fontMetrics.top - measuredHeight)
        )
        val baseLine = measuredWidth / 2F
        val centerLine = measuredHeight / 2F + textPaint.fontMetrics.bottom

        // 遮罩
        textPaint.color = Color.TRANSPARENT
        canvas?.drawText(
            text,
            baseLine,
            centerLine,
            textPaint
        )

        // 黄条
        textPaint.getTextBounds(text, 0, text.length, bounds)
        // This is half the text's measured width, so the bar spans exactly the text and stays
        // centered on the view.
        val re = bounds.width() / 2
        canvas?.drawRect(
            baseLine - re,
            bounds.bottom + centerLine - ScreenUtil.dp2px(7F),
            baseLine + re,
            bounds.bottom + centerLine,
            reactPaint
        )
        // The bar is drawn before this pass, so the visible text sits on top of it.
        textPaint.color = textColor
        canvas?.drawText(
            text,
            0,
            text.length,
            baseLine,
            centerLine,
            textPaint
        )
    }

    fun setText(text: String) {
        this.text = text
        invalidate()
    }
}

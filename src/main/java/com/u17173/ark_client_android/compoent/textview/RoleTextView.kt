/*
 * Extends the standard text view by painting a rounded, filled background and a vertical line
 * along the left edge before the normal text rendering. Both colors derive from the current text
 * color on each draw, so the decoration follows any change to the text color.
 */
package com.u17173.ark_client_android.compoent.textview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.syvonia.scaffold.utils.ScreenUtil
import app.util.ColorUtils as b

class RoleTextView(context: Context, attributeSet: AttributeSet) :
    AppCompatTextView(context, attributeSet) {
    private val linePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Round caps extend the 2dp line past its endpoints at the top and bottom.
            strokeWidth = ScreenUtil.dp2px(2f).toFloat()
            strokeCap = Paint.Cap.ROUND
        }
    }

    private val boundsPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL_AND_STROKE }
    }

    private val textBounds by lazy {
        Rect()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            val shapeColor = b.withAlpha(currentTextColor, 0.5f)
            val bgColor = b.withAlpha(currentTextColor, 0.12f)
            linePaint.color = shapeColor
            boundsPaint.color = bgColor

            paint.getTextBounds(text.toString(), 0, text.length, textBounds)
            drawRoundRect(
                0f, 0f, this@RoleTextView.width.toFloat(), this@RoleTextView.height.toFloat(),
                ScreenUtil.dp2px(2f).toFloat(),
                ScreenUtil.dp2px(2f).toFloat(),
                boundsPaint
            )
            drawLine(0f, 0f, 0f, this@RoleTextView.height.toFloat(), linePaint)
        }
        // Called last so the text is painted over the background and the line.
        super.onDraw(canvas)
    }
}

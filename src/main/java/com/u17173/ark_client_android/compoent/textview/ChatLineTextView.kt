package com.u17173.ark_client_android.compoent.textview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R

class ChatLineTextView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val textPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = ScreenUtil.dp2px(11f).toFloat()
            color =
                ResourcesUtil.getColor(R.color.chat_unread_text)
            textAlign = Paint.Align.CENTER
        }
    }

    private val linePaint by lazy {
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.strokeWidth = 1F
        linePaint.color = ResourcesUtil.getColor(R.color.chat_unread_line)
        linePaint
    }

    private val allReact by lazy { Rect() }
    var size = 0

    override fun onDraw(canvas: Canvas?) {
        val left = this.left + paddingLeft * 2F
        val centerLine = (bottom - top) / 2F + textPaint.fontMetrics.bottom
        val text = if (size > 99) "New 99+" else "New"
        allReact.setEmpty()
        textPaint.getTextBounds(
            text,
            0,
            text.length,
            allReact
        )
        canvas?.drawText(
            text,
            left,
            centerLine, textPaint
        )
        val endLeft = left + allReact.width()
        canvas?.drawLine(endLeft, height / 2F, right - paddingLeft * 1F, height / 2F, linePaint)
    }
}

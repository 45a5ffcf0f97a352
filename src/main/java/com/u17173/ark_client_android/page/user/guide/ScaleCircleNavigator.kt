/*
 * Draws the dots directly on the canvas. Each setter and onPageSelected stores a value and
 * invalidates, and onDraw recomputes every position from width, height and density. The scroll
 * callbacks are empty, so the highlight jumps on selection rather than following the swipe.
 */
package com.u17173.ark_client_android.page.user.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

/**
 * The intro guide's page dots: circleCount dots in a row, the selected page's dot larger and in the selected colour.
 */
class ScaleCircleNavigator(context: Context) : View(context), IPagerNavigator {

    var circleCount = 0
        set(value) {
            field = value
            invalidate()
        }

    private var normalCircleColor = 0
    private var selectedCircleColor = 0
    /**
     * Not clamped: an index at or past circleCount highlights no dot.
     */
    private var selectedIndex = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Converts the dp sizes in onDraw to pixels.
     */
    private val density = context.resources.displayMetrics.density

    fun setNormalCircleColor(color: Int) {
        normalCircleColor = color
        invalidate()
    }

    fun setSelectedCircleColor(color: Int) {
        selectedCircleColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = 3 * density
        val spacing = 12 * density
        // Centres the row. With 3 dots, density 2 and width 200, spacing is 24 and startX is (200
        // - 48) / 2 = 76, so the dots sit at 76, 100 and 124.
        val startX = (width - spacing * (circleCount - 1)) / 2f
        for (i in 0 until circleCount) {
            val selected = i == selectedIndex
            paint.color = if (selected) selectedCircleColor else normalCircleColor
            // The selected dot has a radius of 4.5dp, against 3dp for the others.
            canvas.drawCircle(startX + i * spacing, height / 2f, if (selected) radius * 1.5f else radius, paint)
        }
    }

    override fun onPageSelected(position: Int) {
        selectedIndex = position
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onAttachToMagicIndicator() {}

    override fun onDetachFromMagicIndicator() {}

    override fun notifyDataSetChanged() = invalidate()
}

/*
 * Draws category header bands above the first channel of each category in a RecyclerView.
 * setChannels must receive the adapter's list in adapter order. isGroupStart finds category
 * boundaries, getItemOffsets reserves dividerHeight pixels above each boundary, and onDrawOver
 * paints a band with the category title into that gap.
 */
package com.u17173.ark_client_android.page.server.setting.remind

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DebugLog
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ChannelVm

class ChannelGroupRemindItemDecoration : RecyclerView.ItemDecoration() {

    val tag = "ChannelGroupRemindItemDecoration"

    private var channels: List<ChannelVm> = listOf()
    /**
     * Sizes both the reserved offset and the drawn band, so the two stay aligned.
     */
    private val dividerHeight = ScreenUtil.dp2px(27f)

    private val dividerPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ResourcesUtil.getColor(R.color.gray_line)
            style = Paint.Style.FILL
        }
    }

    private val textPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ResourcesUtil.getColor(R.color.base_text_1_color)
            textSize =  ScreenUtil.dp2px(10f).toFloat()
        }
    }

    // True when the item at pos is the first channel of its category
    fun isGroupStart(pos: Int): Boolean {
        // Out-of-range positions, such as -1 for a view without a layout position, give false. For
        // example, categoriesId [a, a, b] gives true, false, true.
        return if (pos in 0 until channels.size) {
            pos == 0 || channels[pos].categoriesId != channels[pos - 1].categoriesId
        } else {
            false
        }
    }

    fun setChannels(channels: List<ChannelVm>) {
        this.channels = channels
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildLayoutPosition(view)
        if (isGroupStart(pos)) {
            outRect.set(0, dividerHeight, 0, 0)
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        parent.adapter?.let { adapter ->
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val fontMetrics = textPaint.fontMetrics

            for (i in 0 until adapter.itemCount) {
                val view = parent.getChildAt(i)
                // The layout position, not the child index, selects the channel, because visible
                // children begin at the scroll offset.
                val pos = parent.getChildLayoutPosition(view)
                if (isGroupStart(pos)) {
                    DebugLog.log(tag, "${view.top - dividerHeight}---${view.top}")
                    // Spans the padded width from dividerHeight above the child down to its top,
                    // filling the gap reserved in getItemOffsets.
                    canvas.drawRect(left.toFloat(), (view.top - dividerHeight).toFloat(), right.toFloat(), view.top.toFloat(), dividerPaint)
                    val textX = ScreenUtil.dp2px(20f).toFloat()
                    // Baseline that vertically centers the title inside the header band
                    val textY: Float = view.top - (dividerHeight / 2) - (fontMetrics.bottom + fontMetrics.top) / 2
                    // A null title draws nothing, but the band is still painted.
                    canvas.drawText(channels[pos].categoriesTitle.orEmpty(), textX, textY, textPaint)
                }
            }
        }
    }
}

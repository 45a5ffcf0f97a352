/*
 * Splits a list into sections and draws a header title above the first item of each section. A
 * position starts a section when it is 0 or when its title differs from the one before it.
 * getItemOffsets reserves headerHeight above those items, and onDraw writes the title into that
 * gap. The caller sets titleProvider, paint and headerHeight; all three must be in place before
 * the list lays out.
 */
package com.u17173.ark_client_android.compoent.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.DebugLog
import com.syvonia.scaffold.utils.ScreenUtil

class ServerUserItemDecoration : RecyclerView.ItemDecoration() {

    var titleProvider: TitleProvider? = null
    var paint: Paint = Paint()
    var headerHeight = 0

    fun isHeaderPosition(pos:Int):Boolean{
        // With no provider, both titles are null and so equal, which leaves position 0 as the only
        // header.
        return pos == 0 || titleProvider?.getTitle(pos - 1) != titleProvider?.getTitle(pos)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildAdapterPosition(view)
        outRect.top = if (isHeaderPosition(pos)) headerHeight else 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(child)
            DebugLog.log("getItemOffsets",pos.toString())
            // Views with no adapter position, such as ones being removed, are skipped.
            if (pos<0){
                continue
            }
            val title = titleProvider?.getTitle(pos)
            // Headers with empty titles keep their reserved gap but draw no text.
            if (!TextUtils.isEmpty(title) && isHeaderPosition(pos)){
                val rect = Rect(left, child.top - headerHeight, right, child.top)
                val fontMetrics: Paint.FontMetrics = paint.fontMetrics
                // Centers the text vertically in the header: with top 100, bottom 140, font top
                // -30 and font bottom 8, the baseline is (240 - 8 + 30) / 2 = 131.
                val top = rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top
                val baseLineY: Float = top / 2
                paint.textAlign = Paint.Align.CENTER
                // With CENTER alignment, the title is centered on a point 40 dp to the right of
                // the list's left padding.
                c.drawText(title ?: "", rect.left.toFloat()+ScreenUtil.dp2px(40F), baseLineY, paint)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
    }

    /**
     * Returns the section title for an adapter position; adjacent positions with equal titles fall
     * in the same section.
     */
    interface TitleProvider{
        fun getTitle(position:Int):String
    }


}

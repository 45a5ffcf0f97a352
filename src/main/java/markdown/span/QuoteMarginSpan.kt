/*
 * Android asks getLeadingMargin for the indent and calls drawLeadingMargin for each line the span
 * covers; DocumentRenderer attaches one span per BlockQuote, so nested quotes stack their margins.
 */
package markdown.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import com.u17173.ark_markdown.style.QuoteStyle

/**
 * Indents quoted lines by the stripe and the gap, and draws the stripe in the margin.
 */
class QuoteMarginSpan(private val style: QuoteStyle) : LeadingMarginSpan {

    override fun getLeadingMargin(first: Boolean): Int = style.stripeWidth + style.gapWidth

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout
    ) {
        // The paint is shared with the text layout, so its style and colour are saved here and
        // restored after the stripe; otherwise the following text would draw in the stripe colour.
        val paintStyle = p.style
        val color = p.color
        p.style = Paint.Style.FILL
        p.color = style.stripeColor
        // dir is 1 for left-to-right and -1 for right-to-left lines, so edge lies stripeWidth
        // inward from x; minOf and maxOf order the rectangle, e.g. x=100, dir=-1, width 4 gives 96
        // to 100.
        val edge = x + dir * style.stripeWidth
        c.drawRect(minOf(x, edge).toFloat(), top.toFloat(), maxOf(x, edge).toFloat(), bottom.toFloat(), p)
        p.style = paintStyle
        p.color = color
    }
}

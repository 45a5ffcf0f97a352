package markdown.render

import android.text.SpannableStringBuilder
import android.text.Spanned
import app.ui.markdown.node.BlockQuote
import com.u17173.ark_markdown.style.QuoteStyle
import markdown.span.QuoteMarginSpan
import markup.node.Block
import markup.node.Node

/**
 * Renders a parsed message (a Document of paragraphs and quotes) into styled text: the inline nodes through the
 * span renderer, a quote's lines indented behind the quote bar.
 */
class DocumentRenderer private constructor(
    private val spanRenderer: SpanRenderer,
    private val quoteStyle: QuoteStyle?
) {

    /**
     * Null when there is nothing to render.
     */
    fun render(node: Block?): SpannableStringBuilder? {
        node ?: return null
        return SpannableStringBuilder().also { renderBlock(node, it) }
    }

    private fun renderBlock(block: Node, out: SpannableStringBuilder) {
        val start = out.length
        var child = block.firstChild
        while (child != null) {
            if (child is Block) renderBlock(child, out) else spanRenderer.render(child, out)
            child = child.next
        }
        if (block is BlockQuote && quoteStyle != null) {
            out.setSpan(QuoteMarginSpan(quoteStyle), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    class Builder {
        private var spanRenderer: SpanRenderer? = null
        private var quoteStyle: QuoteStyle? = null

        fun setSpanRenderer(renderer: SpanRenderer) = apply { spanRenderer = renderer }

        fun setQuoteStyle(style: QuoteStyle) = apply { quoteStyle = style }

        fun build(): DocumentRenderer = DocumentRenderer(spanRenderer ?: SpanRenderer.Builder().build(), quoteStyle)
    }
}

package markdown.render

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import app.markdown.style.LinkStyle
import app.ui.markdown.node.Strikethrough
import markdown.span.OnLinkClickListener
import markdown.span.OnTagClickListener
import markdown.span.PressableSpan
import markdown.span.RoundedBackgroundSpan
import markup.node.Code
import markup.node.Heading
import markup.node.Html
import markup.node.Image
import markup.node.Link
import markup.node.Literal
import markup.node.Node
import markup.node.Span
import markup.node.Text

/**
 * Renders the inline nodes of the markdown parser into Android spans: Html bold, Image italic, Strikethrough struck
 * through, Heading a spoiler, Code monospace over a rounded background, Span a mention, Link a link.
 */
class SpanRenderer private constructor(
    private val linkClickListener: OnLinkClickListener?,
    private val tagClickListener: OnTagClickListener?,
    private val mentionStyle: LinkStyle?,
    private val linkStyle: LinkStyle?,
    private val spoilerStyle: LinkStyle?,
    private val codeBackgroundColor: Int,
    private val cornerRadius: Int
) {

    /**
     * Appends the children of parent, in order.
     */
    fun renderChildren(parent: Node, out: SpannableStringBuilder) {
        var child = parent.firstChild
        while (child != null) {
            render(child, out)
            child = child.next
        }
    }

    /**
     * Appends one inline node with its spans.
     */
    fun render(node: Node, out: SpannableStringBuilder) {
        val start = out.length
        when (node) {
            is Literal -> out.append(node.literal ?: "")
            is Text -> out.append(node.text ?: "")
            is Span -> {
                // The label resolved by the mapper, else the bare id: "@name" for users, everyone and roles,
                // "#title" for channels.
                out.append(if (node.size == 2) "#" else "@").append(node.fontFamily ?: node.name ?: "")
                mentionStyle?.let { style ->
                    out.setSpan(PressableSpan(style) { tagClickListener?.onTagClick(node, it) }, start, out.length, FLAGS)
                }
            }
            is Link -> {
                // The title is the label the parser cut to length; the destination stays whole for the click.
                out.append(node.title ?: node.destination ?: "")
                linkStyle?.let { style ->
                    out.setSpan(PressableSpan(style) { linkClickListener?.onLinkClick(it, node.destination) }, start, out.length, FLAGS)
                }
            }
            else -> {
                renderChildren(node, out)
                val span: Any? = when (node) {
                    is Html -> StyleSpan(Typeface.BOLD)
                    is Image -> StyleSpan(Typeface.ITALIC)
                    is Strikethrough -> StrikethroughSpan()
                    is Heading -> spoilerStyle?.let { PressableSpan(it) }
                    is Code -> {
                        out.setSpan(TypefaceSpan("monospace"), start, out.length, FLAGS)
                        RoundedBackgroundSpan(codeBackgroundColor, cornerRadius.toFloat())
                    }
                    else -> null
                }
                span?.let { out.setSpan(it, start, out.length, FLAGS) }
            }
        }
    }

    class Builder {
        private var linkClickListener: OnLinkClickListener? = null
        private var tagClickListener: OnTagClickListener? = null
        private var mentionStyle: LinkStyle? = null
        private var linkStyle: LinkStyle? = null
        private var spoilerStyle: LinkStyle? = null
        private var codeBackgroundColor: Int = 0
        private var cornerRadius: Int = 0

        fun setLinkClickListener(listener: OnLinkClickListener) = apply { linkClickListener = listener }

        /**
         * Called with the mention's node when a mention is tapped.
         */
        fun setTagClickListener(listener: OnTagClickListener) = apply { tagClickListener = listener }

        fun setMentionStyle(style: LinkStyle) = apply { mentionStyle = style }

        fun setLinkStyle(style: LinkStyle) = apply { linkStyle = style }

        /**
         * Style of hidden text (spoilers): drawn in the normal colours until tapped, then in the pressed ones.
         */
        fun setCodeStyle(style: LinkStyle) = apply { spoilerStyle = style }

        /**
         * Background colour of inline code.
         */
        fun setTextColor(color: Int) = apply { codeBackgroundColor = color }

        /**
         * Corner radius of the inline code background, in pixels.
         */
        fun setCornerRadius(radius: Int) = apply { cornerRadius = radius }

        fun build(): SpanRenderer = SpanRenderer(
            linkClickListener, tagClickListener, mentionStyle, linkStyle, spoilerStyle, codeBackgroundColor, cornerRadius
        )
    }

    private companion object {
        const val FLAGS = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    }
}

/*
 * Renders text messages into styled content with a DocumentRenderer that is built once per
 * instance from lazily created styles and the shared link and tag click listeners. renderMessage
 * writes the result back onto the TextVm and onto its quoted TextVm. When the message is edited,
 * it appends a label whose first five characters carry the foreground colour span over a white
 * background.
 */
package app.lanterix

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import markdown.render.DocumentRenderer
import markdown.render.SpanRenderer
import app.markdown.style.LinkStyle
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.TextVm
import com.u17173.ark_markdown.style.QuoteStyle

class MessageRenderer {

    private val absoluteSizeSpan by lazy { AbsoluteSizeSpan(12, true) }

    private val foregroundColorSpan by lazy {
        ForegroundColorSpan(ResourcesUtil.getColor(R.color.base_text_3_color))
    }

    private val backgroundColorSpan by lazy { BackgroundColorSpan(Color.WHITE) }

    /**
     * Used as the mention style; it differs from linkStyleFlat only in its last colour, which is
     * LTGRAY instead of TRANSPARENT.
     */
    private val linkStyle by lazy {
        LinkStyle(
            ResourcesUtil.getColor(R.color.link_color),
            ResourcesUtil.getColor(R.color.link_color),
            Color.TRANSPARENT,
            Color.LTGRAY
        )
    }

    private val linkStyleFlat by lazy {
        LinkStyle(
            ResourcesUtil.getColor(R.color.link_color),
            ResourcesUtil.getColor(R.color.link_color),
            Color.TRANSPARENT,
            Color.TRANSPARENT
        )
    }

    /**
     * Passed as the code style; it uses the base text colour in every slot except the second,
     * which is white.
     */
    private val mentionStyle by lazy {
        LinkStyle(
            ResourcesUtil.getColor(R.color.base_text_1_color),
            ResourcesUtil.getColor(android.R.color.white),
            ResourcesUtil.getColor(R.color.base_text_1_color),
            ResourcesUtil.getColor(R.color.base_text_1_color)
        )
    }

    /**
     * 引用样式
     */
    private val quoteStyle by lazy {
        QuoteStyle(
            ResourcesUtil.getColor(R.color.quote_color),
            ScreenUtil.dp2px(1.3f),
            ScreenUtil.dp2px(7f)
        )
    }

    /**
     * Mentions get linkStyle, links get linkStyleFlat and code gets mentionStyle; the renderer
     * also holds both click listeners.
     */
    private val markdownConfig by lazy {
        SpanRenderer.Builder().apply {
            setLinkClickListener(LinkClickListener)
            setTagClickListener(MentionClickListener)
            setMentionStyle(linkStyle)
            setLinkStyle(linkStyleFlat)
            setCodeStyle(mentionStyle)
            setTextColor(ResourcesUtil.getColor(R.color.code_block_bg))
            setCornerRadius(ScreenUtil.dp2px(2f))
        }.build()
    }

    /**
     * 文本渲染器
     */
    private val textRenderer by lazy {
        DocumentRenderer.Builder().apply {
            setSpanRenderer(markdownConfig)
            setQuoteStyle(quoteStyle)
        }.build()
    }

    /**
     * Each call makes a new SpannableString, but all of them share the same two span objects.
     */
    private fun createEditedLabel(): SpannableString {
        return SpannableString(ResourcesUtil.getString(R.string.message_edited_text)).also {
            it.setSpan(
                foregroundColorSpan,
                0,
                5,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            it.setSpan(
                backgroundColorSpan,
                0,
                5,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
    }

    /**
     * Mutates and returns the same instance, and messages that are not TextVm pass through
     * unchanged.
     */
    fun renderMessage(message: MessageVm): MessageVm {
        if (message is TextVm) {
            message.renderContent = textRenderer.render(message.renderNode)
            if (message.edited) {
                // The edited label is appended only to the main message, after rendering; a null
                // renderContent means nothing is appended.
                message.renderContent?.append(createEditedLabel())
            }

            // 渲染被引用的消息内容
            val quoteMessageVm = message.quoteMessage
            // A quoted message is rendered only when it is also a TextVm, and it never gets an
            // edited label.
            if (quoteMessageVm is TextVm) {
                quoteMessageVm.renderContent = textRenderer.render(quoteMessageVm.renderNode)
            }
        }

        return message
    }

}

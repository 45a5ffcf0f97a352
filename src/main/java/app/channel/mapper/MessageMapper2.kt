/*
 * Turns a chat message into a text view model. Only messages with non-blank content and no
 * attachments or sticker qualify. Their content is parsed into a markdown Document by one shared
 * parser, mention spans are labelled in place from the message's mention lists, and embeds are
 * mapped alongside. resolveMentions changes the Document itself, so toTextVm runs it before
 * handing the document to TextVm.
 */
package app.channel.mapper

import android.text.TextUtils
import app.markdown.parser.MarkdownParser
import app.ui.markdown.node.BlockQuote
import com.u17173.ark_data.model.Channel
import com.u17173.ark_data.model.Embed
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.Role
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.vm.EmbedsVm
import com.u17173.ark_data.vm.TextVm
import markup.node.Document
import markup.node.Span

class MessageMapper2 {
    companion object {
        /**
         * Created on the first getParser call and reused by every later parse.
         */
        private val parserLazy = lazy { MarkdownParser() }

        fun getParser() = parserLazy.value

        fun toTextVm(message: Message): TextVm? {
            // Returning null sends the message elsewhere: content that is null or blank after
            // trimming, a non-empty attachment list or a sticker each rule out a text model.
            if (TextUtils.isEmpty(message.content?.trim())
                || message.attachments?.isNotEmpty() == true
                || message.sticker != null
            ) {
                return null
            }

            val document = getParser().parse(message.content) as Document
            resolveMentions(document, message.mentionUsers, message.mentionedChannels, message.mentionedRoles)
            // mentionEveryone is an integer flag; only the value 1 becomes true, so 0, 2 or null
            // all give false.
            return TextVm(
                document = document,
                contentText = message.content,
                mentionUsers = message.mentionUsers,
                mentionEveryone = message.mentionEveryone == 1,
                embeds = toEmbedVms(message.embeds),
                contentWarningText = message.validateExtra?.validateText
            )
        }

        fun toEmbedVms(embeds: List<Embed>?): MutableList<EmbedsVm> {
            // A null embed list yields an empty list rather than null, so callers can iterate
            // without a check.
            val embedVms = mutableListOf<EmbedsVm>()
            embeds?.let {
                embedVms.addAll(EmbedMapper.toEmbedsVmList(it))
            }
            return embedVms
        }

        fun resolveMentions(
            document: Document,
            mentionUsers: List<ServerUser>?,
            mentionChannels: List<Channel>?,
            mentionRoles: List<Role>?
        ) {
            // The inline nodes of each top-level paragraph are walked, and for a quote those of its
            // paragraph; spans nested any deeper keep their unresolved labels.
            var block = document.firstChild
            while (block != null) {
                // inside a quote the spans sit one level deeper (quote > paragraph > spans)
                var nodes = when (block) {
                    is BlockQuote -> block.firstChild?.firstChild
                    else -> block.firstChild
                }
                while (nodes != null) {
                    val span = nodes as? Span
                    if (span != null) {
                        // span.size acts as the mention kind and span.name as the referenced id;
                        // the resolved label is written into span.fontFamily.
                        when (span.size) {
                            // user mention
                            0 -> {
                                // An unmatched id leaves fontFamily null, and a matched user
                                // without an alias shows the username instead.
                                val user = mentionUsers?.find { it.id == span.name }
                                span.fontFamily = user?.alias ?: user?.username
                            }
                            // everyone mention
                            1 -> {
                                span.fontFamily = "所有人"
                            }
                            // channel mention
                            2 -> {
                                val channel = mentionChannels?.firstOrNull { it.id == span.name }
                                span.fontFamily = if (channel != null) channel.title else "频道已被删除"
                            }
                            // role mention
                            3 -> {
                                val role = mentionRoles?.firstOrNull { it.id == span.name }
                                // A missing role gets the placeholder label and a black
                                // background; a found role whose badgeColor is null also falls
                                // back to black.
                                span.fontFamily = role?.name ?: "角色不存在"
                                span.background = role?.badgeColor ?: "#000000"
                            }
                            else -> {
                                span.fontFamily = ""
                            }
                        }
                    }
                    // Nodes that are not spans are left untouched, but the walk still moves past
                    // them.
                    nodes = nodes.next
                }
                block = block.next
            }
        }
    }
}

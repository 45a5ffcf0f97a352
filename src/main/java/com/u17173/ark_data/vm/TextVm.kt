package com.u17173.ark_data.vm

import android.text.SpannableStringBuilder
import com.u17173.ark_data.enumtype.MessageState
import com.u17173.ark_data.model.ServerUser
import markup.node.Block

/**
 * 文本消息
 *
 * @param renderNode 解析后的 markdown 文档
 * @param mentions 提到的用户
 * @param renderContent renderNode 渲染出的文本
 * @param contentWarningText 验证消息的说明文字
 *
 * The second constructor takes the parser's names: document is renderNode, contentText is content
 * and mentionUsers is mentions. Callers also call getRenderContent() as a function, so the JVM
 * accessors of renderContent carry another name to keep the two apart.
 */
data class TextVm(
    override var id: String = "",
    override var clientId: String = "",
    override var pinned: Boolean = false,
    override var user: UserVm? = null,
    override var time: TimeVm? = null,
    override var continuous: Boolean = false,
    override var edited: Boolean = false,
    override var state: Int = MessageState.succeed,
    override var reactions: MutableList<ReactionVm> = mutableListOf(),
    override var type: Int = 0,
    var renderNode: Block? = null,
    override var content: String? = null,
    var mentions: List<ServerUser>? = null,
    var mentionEveryone: Boolean = false,
    var embeds: List<EmbedsVm>? = null,
    override var quoteMessage: MessageVm? = null,
    @get:JvmName("renderContentValue")
    @set:JvmName("renderContentValue")
    var renderContent: SpannableStringBuilder? = null,
    override var pos: Int = 0,
    override var subscribeChannel: Boolean = false,
    override var channelId: String = "",
    override var pinnedUserName: String? = null,
    override var highlight: Boolean = false,
    override var pinnedUserId: String? = null,
    var contentWarningText: String? = null
) : MessageVm() {

    constructor(
        document: Block?,
        contentText: String?,
        mentionUsers: List<ServerUser>?,
        mentionEveryone: Boolean,
        embeds: List<EmbedsVm>?,
        contentWarningText: String?
    ) : this(
        renderNode = document,
        content = contentText,
        mentions = mentionUsers,
        mentionEveryone = mentionEveryone,
        embeds = embeds,
        contentWarningText = contentWarningText
    )

    /**
     * The rendered text, or the raw content while the message has not been rendered yet.
     */
    fun getRenderContent(): CharSequence? = renderContent ?: content
}

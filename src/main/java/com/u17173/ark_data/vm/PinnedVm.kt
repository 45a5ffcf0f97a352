package com.u17173.ark_data.vm

import com.u17173.ark_data.enumtype.MessageState

/**
 * 系统提醒：某人置顶了一条消息
 *
 * @param pinnedMessageId 被置顶消息的 id
 */
data class PinnedVm(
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
    var pinnedMessageId: String? = null,
    override var content: String? = null,
    override var pos: Int = 0,
    override var subscribeChannel: Boolean = false,
    override var channelId: String = "",
    override var quoteMessage: MessageVm? = null,
    override var pinnedUserName: String? = null,
    override var highlight: Boolean = false,
    override var pinnedUserId: String? = null
) : MessageVm()

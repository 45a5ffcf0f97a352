package com.u17173.ark_data.vm

import com.u17173.ark_data.enumtype.MessageState
import com.u17173.ark_data.enumtype.MessageType

/**
 * 聊天列表里的一条消息。The subtypes are the only kinds of row the chat list shows, so a when over
 * them needs no else branch.
 *
 * state follows MessageState (0 sending, 1 sent, 2 failed) and type follows MessageType.
 */
sealed class MessageVm {
    abstract var id: String
    abstract var clientId: String
    abstract var pinned: Boolean
    abstract var user: UserVm?
    abstract var time: TimeVm?
    abstract var continuous: Boolean
    abstract var edited: Boolean

    @MessageState
    abstract var state: Int
    abstract var reactions: MutableList<ReactionVm>

    @MessageType
    abstract var type: Int
    abstract var content: String?
    abstract var pos: Int
    abstract var subscribeChannel: Boolean
    abstract var channelId: String
    abstract var quoteMessage: MessageVm?
    abstract var pinnedUserName: String?
    abstract var highlight: Boolean
    abstract var pinnedUserId: String?

    /**
     * 消息所在频道名，搜索结果里显示
     */
    var channelTitle: String = ""
}

package com.u17173.ark_data.model

import com.u17173.ark_data.vm.MentionRange
import com.u17173.ark_data.vm.MessageVm
import java.util.UUID

/**
 * 待发送消息的参数，发送前由聊天页补全接收者、上一条消息的时间与用户等。
 *
 * sendMessageId starts as a random id, which the pending message shown in the list carries until
 * the server answers.
 */
sealed class SendMessageParams {
    var sendMessageId: String = UUID.randomUUID().toString()
    var receiverId: String = ""
    var channel: Channel? = null
    var alias: String = ""
    var lastTime: Long = 0
    var lastUserId: String = ""
    open var content: String? = null
    open var quoteMessage: MessageVm? = null
    open val mentions: List<MentionRange>
        get() = emptyList()
    var mentionUsers: List<ServerUser> = emptyList()
    var mentionChannels: List<Channel> = emptyList()
    var mentionEveryOne: Boolean = false
}

package com.u17173.ark_data.model

/**
 * 私聊消息通知
 *
 * @param channel 私聊频道
 * @param user 发送者
 * @param content 消息内容
 */
data class NotificationPrivateChatMessage(
    var channel: Channel,
    var user: ServerUser,
    var content: String? = null
)

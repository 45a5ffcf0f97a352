package com.u17173.ark_data.model

/**
 * 私聊会话
 *
 * @param channel 私聊频道
 * @param toUser 对方用户
 * @param unreadChatMessageCount 未读消息数
 */
data class PrivateChatModel(
    var channel: Channel,
    var toUser: ServerUser,
    var unreadChatMessageCount: Int = 0
)

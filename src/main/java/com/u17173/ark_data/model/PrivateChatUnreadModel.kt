package com.u17173.ark_data.model

/**
 * 私聊未读消息总数
 */
data class PrivateChatUnreadModel(
    var unreadChatMessageCount: Int = 0
)

package com.u17173.ark_data.vm

/**
 * 私聊列表的一项
 *
 * @param id 私聊频道 id
 * @param latestMessageContent 最近一条消息
 * @param userId 对方 id
 * @param unreadChatMessageCount 未读数
 */
data class PrivateChatVm(
    var id: String,
    var latestMessageContent: String?,
    var username: String,
    var avatar: String,
    var userId: String,
    var unreadChatMessageCount: Int
)

package com.u17173.ark_data.model

/**
 * 频道置顶信息
 *
 * @param latestUnreadPinnedMessage 最近一条未读的置顶消息
 * @param pinnedMessageCount 置顶消息数
 */
data class PinnedMessage(
    var latestUnreadPinnedMessage: Message? = null,
    var pinnedMessageCount: Int = 0
)

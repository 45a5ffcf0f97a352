package com.u17173.ark_data.vm

/**
 * 频道置顶栏
 *
 * @param messageVm 最近一条未读的置顶消息
 * @param pinnedMessageCount 置顶消息总数
 */
data class PinnedMessageInfo(
    var messageVm: MessageVm? = null,
    var pinnedMessageCount: Int = 0
)

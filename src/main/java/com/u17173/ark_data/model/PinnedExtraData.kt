package com.u17173.ark_data.model

/**
 * 置顶提醒消息附带的数据
 *
 * @param messageReferenceId 被置顶消息的 id
 */
data class PinnedExtraData(
    var messageReferenceId: String? = null
)

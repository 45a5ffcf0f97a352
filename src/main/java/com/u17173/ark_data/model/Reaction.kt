package com.u17173.ark_data.model

/**
 * 消息的一组表情回应
 *
 * @param reactedCount 回应人数
 * @param viewerHasReacted 当前用户是否回应过
 */
data class Reaction(
    var id: String? = null,
    var emoji: Emoji? = null,
    var reactedCount: Int = 0,
    var viewerHasReacted: Boolean = false
)

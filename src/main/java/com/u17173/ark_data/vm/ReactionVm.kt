package com.u17173.ark_data.vm

/**
 * 消息下的一组表情回应。The list of a message ends with an entry whose ids are Int.MIN_VALUE,
 * shown as the "add reaction" button.
 *
 * @param emojiSmile 表情字符
 * @param count 回应人数
 * @param hasReacted 当前用户是否回应过
 *
 * The second constructor takes the model's names: emoji, reactedCount and viewerHasReacted.
 */
data class ReactionVm(
    var id: String?,
    var emojiId: String?,
    var emojiSmile: String?,
    var count: Int = 0,
    var hasReacted: Boolean = false
) {
    constructor(
        id: String?,
        emojiId: String?,
        emoji: String?,
        reactedCount: Int?,
        viewerHasReacted: Boolean?
    ) : this(id, emojiId, emojiSmile = emoji, count = reactedCount ?: 0, hasReacted = viewerHasReacted ?: false)

    /**
     * 表情字符
     */
    val raw: String?
        get() = emojiSmile
}

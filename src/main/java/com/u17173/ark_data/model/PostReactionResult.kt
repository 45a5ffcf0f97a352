package com.u17173.ark_data.model

/**
 * 添加/取消回应后，该表情的回应组
 */
data class PostReactionResult(
    var reactionGroup: Reaction
)

package com.u17173.ark_data.model

/**
 * 某个表情的一位回应者
 */
data class ReactionUser(
    var user: ServerUser? = null,
    var emoji: Emoji? = null
)

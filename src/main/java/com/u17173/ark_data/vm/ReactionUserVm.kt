/*
 * Holds one user who reacted with an emoji; isRemoveReaction exposes removeReaction under an
 * is-prefixed name.
 */
package com.u17173.ark_data.vm

import com.u17173.ark_data.model.Emoji

/**
 * 回应了某个表情的用户
 *
 * @param removeReaction 是否可撤回（当前用户自己的回应）
 */
data class ReactionUserVm(
    var id: String? = null,
    var avatar: String? = null,
    var username: String? = null,
    var removeReaction: Boolean = false,
    var emoji: Emoji? = null
) {
    val isRemoveReaction: Boolean
        get() = removeReaction
}

/*
 * Finds the message by id and toggles the given emoji through the reaction manager; an id that
 * findMessage cannot resolve ends the call with no change.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import com.u17173.ark_data.model.Emoji

internal class AddEmojiReactionInnerCoroutine(
    private val model: BaseChatMessageViewModel,
    private val messageId: String,
    private val emoji: Emoji
) {

    suspend fun run() {
        val message = model.findMessage(messageId) ?: return
        model.reactionManager.toggleReaction(message, emoji)
    }
}

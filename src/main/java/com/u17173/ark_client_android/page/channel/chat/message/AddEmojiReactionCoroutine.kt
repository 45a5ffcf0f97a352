/*
 * Toggles an emoji reaction on a message by running AddEmojiReactionInnerCoroutine on the IO
 * dispatcher, so run suspends until the toggle finishes off the caller's thread.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import com.u17173.ark_data.model.Emoji
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AddEmojiReactionCoroutine(
    private val model: BaseChatMessageViewModel,
    private val messageId: String,
    private val emoji: Emoji
) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            AddEmojiReactionInnerCoroutine(model, messageId, emoji).run()
        }
    }
}

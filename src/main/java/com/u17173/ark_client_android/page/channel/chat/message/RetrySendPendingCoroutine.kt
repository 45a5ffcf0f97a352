/*
 * Performs a single retry of a pending send as a suspend call, delegating entirely to the view
 * model's retrySendMessage.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import com.u17173.ark_data.vm.SendPendingMessage

internal class RetrySendPendingCoroutine(
    private val model: BaseChatMessageViewModel,
    private val message: SendPendingMessage
) {

    suspend fun run() {
        model.retrySendMessage(message)
    }
}

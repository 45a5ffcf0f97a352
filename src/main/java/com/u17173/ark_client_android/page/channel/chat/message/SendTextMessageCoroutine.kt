/*
 * Sends text message params by running SendTextMessageInnerCoroutine on the IO dispatcher, so run
 * suspends until the send finishes off the caller's thread.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import com.u17173.ark_data.model.SendTextMessageParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendTextMessageCoroutine(
    private val model: BaseChatMessageViewModel,
    private val params: SendTextMessageParams
) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            SendTextMessageInnerCoroutine(model, params).run()
        }
    }
}

/*
 * Replaces a message's reactions by running ApplyReactionsCoroutine on the IO dispatcher; run
 * suspends until the new reactions are applied and the redraw is requested.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import com.u17173.ark_data.vm.ReactionVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdateReactionsCoroutine(
    private val model: BaseChatMessageViewModel,
    private val messageId: String,
    private val reactions: List<ReactionVm>
) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            ApplyReactionsCoroutine(model, messageId, reactions).run()
        }
    }
}

/*
 * Replaces a message's reactions with a copy of the given list, then asks the view model to redraw
 * that message with a ReservedPlaceholder payload.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import com.u17173.ark_client_android.page.channel.chat.viewbinder.viewholder.BaseMessageViewHolder
import com.u17173.ark_data.vm.ReactionVm

internal class ApplyReactionsCoroutine(
    private val model: BaseChatMessageViewModel,
    private val messageId: String,
    private val reactions: List<ReactionVm>
) {

    suspend fun run() {
        // Ids that findMessage cannot resolve end the call before anything is written.
        val message = model.findMessage(messageId) ?: return
        message.reactions = reactions.toMutableList()
        model.updateView(message, 2, BaseMessageViewHolder.ReservedPlaceholder())
    }
}

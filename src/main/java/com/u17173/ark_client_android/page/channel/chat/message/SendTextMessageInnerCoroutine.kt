/*
 * Sends text params through the sender registered for their class, then stores the result, copies
 * its rendered text into the existing TextVm and refreshes the message's embeds view.
 */
package com.u17173.ark_client_android.page.channel.chat.message

import com.u17173.ark_client_android.page.channel.chat.viewbinder.MessageTextViewBinder
import com.u17173.ark_data.model.SendTextMessageParams
import com.u17173.ark_data.vm.TextVm
import app.chat.send2.MessageSenderImpl
import app.chat.message.MessageCopier as MessageMerger
import app.net.ErrorReporter

internal class SendTextMessageInnerCoroutine(
    private val model: BaseChatMessageViewModel,
    private val params: SendTextMessageParams
) {

    suspend fun run() {
        // Overwrites any receiver id in the params with the view model's current receiver before
        // sending.
        params.receiverId = model.currentReceiverId()

        val storedMessage = model.findMessage(params.sendMessageId)
        // Stops when no TextVm exists for sendMessageId or its content already equals
        // params.content.
        if (storedMessage !is TextVm || storedMessage.content == params.content) {
            return
        }

        try {
            // Senders are keyed by the params class; if none is registered there, or it is not a
            // MessageSenderImpl, nothing is sent.
            val sender = model.messageSenderMap[params.javaClass] as? MessageSenderImpl ?: return
            val result = sender.sendPostMessage(params)
            if (result != null) {
                model.messageStore.update(result)
                MessageMerger.copyRenderedTextVm(
                    storedMessage,
                    result
                )
                model.updateView(
                    storedMessage,
                    2,
                    MessageTextViewBinder.EmbedsPayload()
                )
            }
        } catch (e: Exception) {
            // Exceptions are reported and not rethrown, so callers never see a failed send.
            ErrorReporter.report(e)
        }
    }
}

/*
 * Contract for per-type senders: buildMessage makes a Message from the params and a user id,
 * sendMessage performs the send, and either may return null.
 */
package app.chat.send2

import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.SendMessageParams
import com.u17173.ark_data.vm.MessageVm

interface MessageSender {
    suspend fun buildMessage(params: SendMessageParams, userId: String): Message?

    suspend fun sendMessage(params: SendMessageParams): MessageVm?
}

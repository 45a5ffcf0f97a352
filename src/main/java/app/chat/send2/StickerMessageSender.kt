/*
 * Sends sticker messages the same way the file sender sends files, but with no upload step.
 * buildMessage wraps the chosen sticker into a Message under a fresh UUID, and sendMessage sends
 * only the sticker's id through messageService. Non-sticker params give null. A missing sticker
 * makes sendMessage return null, while buildMessage still builds a message with a null sticker.
 * Exceptions from the send are reported and become null.
 */
package app.chat.send2

import app.channel.mapper.UserMapper
import app.data.UserSession
import app.net.ErrorReporter
import app.remote.api.MessageApi
import app.util.UuidGenerator
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.SendMessageParams
import com.u17173.ark_data.model.SendStickerMessageParams
import com.u17173.ark_data.vm.MessageVm

class StickerMessageSender(
    private val messageService: MessageApi
) : MessageSender {
    override suspend fun buildMessage(
        params: SendMessageParams,
        userId: String
    ): Message? {
        val stickerParams = params as? SendStickerMessageParams ?: return null
        return Message(
            id = UuidGenerator.randomUuid(),
            content = null,
            user = UserMapper.toServerUser(userId, UserSession.getUser()),
            channel = params.channel,
            sticker = stickerParams.sticker,
        )
    }

    override suspend fun sendMessage(params: SendMessageParams): MessageVm? {
        val stickerParams = params as? SendStickerMessageParams ?: return null
        val sticker = stickerParams.sticker ?: return null
        // No upload happens here; a null sticker id is sent as an empty string.
        return try {
            messageService.replyToMessage(
                messageId = params.receiverId,
                content = sticker.id ?: "",
                timestamp = params.lastTime,
                token = params.lastUserId,
            ).apply { state = 1 }
        } catch (e: Exception) {
            ErrorReporter.report(e)
            null
        }
    }
}

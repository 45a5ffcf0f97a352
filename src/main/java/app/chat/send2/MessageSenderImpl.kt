/*
 * Builds messages from SendMessageParams and sends them through MessageApi. Only
 * SendTextMessageParams is handled, and every other subtype returns null. Each path reparses the
 * mentions in the content with MentionParser and uses the converted content, not the raw text.
 * Exceptions from the API calls are passed to ErrorReporter and turned into a null result.
 */
package app.chat.send2

import app.channel.mapper.MentionParser
import app.channel.mapper.UserMapper
import app.data.UserSession
import app.net.ErrorReporter
import app.remote.api.MessageApi
import app.util.UuidGenerator
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.SendMessageParams
import com.u17173.ark_data.model.SendTextMessageParams
import com.u17173.ark_data.vm.MessageVm

class MessageSenderImpl constructor(
    private val messageService: MessageApi
) : MessageSender {
    /**
     * Writes the parsed channel and user mentions back into params before using them, so the
     * caller's params object is changed. The Message gets a fresh random id, and the everyone flag
     * is stored as 1 or 0.
     */
    override suspend fun buildMessage(params: SendMessageParams, messageId: String): Message? {
        return when (params) {
            is SendTextMessageParams -> {
                val parseMentions = MentionParser.parseMentions(params.content, params.mentions)
                params.mentionChannels = parseMentions.mentionChannels
                params.mentionUsers = parseMentions.mentionUsers

                Message(
                    id = UuidGenerator.randomUuid(),
                    content = parseMentions.convertContent,
                    user = UserMapper.toServerUser(messageId, UserSession.getUser()),
                    mentionEveryone = if (params.mentionEveryOne) 1 else 0,
                    mentionedChannels = params.mentionChannels,
                    mentionUsers = params.mentionUsers,
                    channel = params.channel
                )
            }

            else -> null
        }
    }

    /**
     * Sends the converted content with the quoted message's id, which is null when nothing is
     * quoted, through messageService.editMessage using receiverId, lastTime and lastUserId. It
     * sets state to 1 on the returned view model, and params is left unchanged.
     */
    override suspend fun sendMessage(params: SendMessageParams): MessageVm? {
        return when (params) {
            is SendTextMessageParams -> {
                val parseMentions = MentionParser.parseMentions(params.content, params.mentions)
                val postMessage = PostMessage(
                    content = parseMentions.convertContent,
                    nonce = "",
                    quote = params.quoteMessage?.id
                )

                try {
                    messageService.editMessage(
                        params.receiverId,
                        postMessage,
                        params.lastTime,
                        params.lastUserId
                    )
                        .apply { state = 1 }
                } catch (e: Exception) {
                    // Any exception is reported and yields null, so callers cannot tell a failure
                    // apart from an unsupported params type.
                    ErrorReporter.report(e)
                    null
                }
            }

            else -> null
        }
    }

    /**
     * 发送消息
     */
    suspend fun sendPostMessage(params: SendMessageParams): MessageVm? {
        // Unlike sendMessage, this has no override modifier, sends no quote id, addresses the call
        // by receiverId and sendMessageId through messageService.sendMessage, and leaves the
        // returned state untouched.
        return when (params) {
            is SendTextMessageParams -> {
                val parseMentions = MentionParser.parseMentions(params.content, params.mentions)
                val postMessage = PostMessage(
                    content = parseMentions.convertContent,
                    nonce = ""
                )
                try {
                    messageService.sendMessage(
                        params.receiverId,
                        params.sendMessageId,
                        postMessage
                    )
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                    null
                }
            }

            else -> null
        }
    }
}

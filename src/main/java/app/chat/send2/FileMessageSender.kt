/*
 * Turns file-send parameters into a chat message. buildMessage makes a Message that carries the
 * attachment under a fresh UUID. sendMessage first uploads the attachment's file through
 * QiNiuUploader, using the upload token from uploadService, and then posts a message through
 * messageService that points to the uploaded key. Wrong parameter types, a missing attachment and
 * any thrown exception all end in null, and exceptions are passed to ErrorReporter.
 */
package app.chat.send2

import app.channel.mapper.UserMapper
import app.data.UserSession
import app.net.ErrorReporter
import app.net.ImageUrls
import app.remote.api.MessageApi
import app.remote.api.UploadSource
import app.upload.QiNiuUploader
import app.util.UuidGenerator
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.PostAttachment
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.SendFileMessageParams
import com.u17173.ark_data.model.SendMessageParams
import com.u17173.ark_data.vm.MessageVm

class FileMessageSender(
    private val messageService: MessageApi,
    private val uploadService: UploadSource
) : MessageSender {

    override suspend fun buildMessage(
        params: SendMessageParams,
        userId: String
    ): Message? {
        // The safe cast returns null for any params that are not SendFileMessageParams, so this
        // sender yields nothing for them.
        val fileParams = params as? SendFileMessageParams ?: return null
        val attachment = fileParams.attachment ?: return null
        return Message(
            id = UuidGenerator.randomUuid(),
            content = null,
            user = UserMapper.toServerUser(userId, UserSession.getUser()),
            attachments = listOf(attachment),
            channel = params.channel
        )
    }

    override suspend fun sendMessage(params: SendMessageParams): MessageVm? {
        val fileParams = params as? SendFileMessageParams ?: return null
        val uploadParam = uploadService.getUploadParam()
        val attachment = fileParams.attachment ?: return null
        val attachResult = try {
            // A null url or uptoken becomes an empty string instead of stopping the send, and the
            // upload result's key and mimeType feed the post below.
            QiNiuUploader.uploadImage(
                path = attachment.url ?: "",
                fileName = ImageUrls.getAttachmentPrefix(),
                token = uploadParam.uptoken ?: ""
            )
        } catch (e: Exception) {
            ErrorReporter.report(e)
            return null
        }
        return try {
            // This runs only after a successful upload. The attachment keeps its original
            // filename, while its id and type come from the upload result.
            messageService.editMessage(
                channelId = fileParams.receiverId,
                body = PostMessage(
                    attachments = listOf(
                        PostAttachment(
                            id = attachResult.key,
                            type = attachResult.mimeType,
                            filename = attachment.filename
                        )
                    ),
                    text = ""
                ),
                timestamp = fileParams.lastTime,
                token = fileParams.lastUserId
            ).apply { state = 1 }
        } catch (e: Exception) {
            ErrorReporter.report(e)
            null
        }
    }
}

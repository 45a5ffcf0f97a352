/*
 * Maps Message objects to MessageVm view models for the chat list. toMessageVm picks a subtype
 * from the content, hands the work to the other mappers, then fills the shared fields.
 * toMessageVms runs it over a list and carries the previous time and user id forward, so
 * isContinuous can group each message with the one before it and isTimeGapLarge can decide on a
 * time label.
 */
package app.channel.mapper

import android.text.TextUtils
import app.util.DebugLog
import app.util.TimeUtils
import app.util.UuidGenerator
import com.u17173.ark_data.enumtype.MessageType
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.vm.ImageVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PrivateChatTopMessageVm
import com.u17173.ark_data.vm.ReactionVm
import com.u17173.ark_data.vm.TimeVm
import com.u17173.ark_data.vm.UnReadMessageVm
import kotlin.math.abs

class MessageMapper {
    companion object {

        /**
         * Synchronized on the companion object, so conversions run one at a time. The recursive
         * call for a quoted message re-enters the same lock.
         */
        @Synchronized
        fun toMessageVm(
            message: Message?,
            lastTime: Long = 0,
            lastUserId: String = "",
            callback: (MessageVm) -> Unit = {}
        ): MessageVm {
            // This placeholder is returned for a null message. It is also kept when no branch
            // below assigns a subtype, for example a pinned message without pinnedExtraData or
            // text that MessageMapper2 maps to null.
            var messageVm: MessageVm = ImageVm(null, name = null)
            if (message != null) {
                // These ids mark synthetic list rows. They return bare marker view models with no
                // shared fields, and the callback is not called.
                if (message.id == "private_chat_top_id")
                    return PrivateChatTopMessageVm()
                if (message.id == "chat_unread_message_id")
                    return UnReadMessageVm()
                message.user?.username = message.user?.username?.trim()
                val channel = message.channel
                // A message from a subscribe channel is rewritten in place as type 4 and
                // attributed to the channel. A user is created if absent, its id falls back to the
                // channel id, and its alias becomes the channel title.
                if (channel != null && channel.isSubscribeChannel) {
                    message.type = 4
                    message.user = message.user ?: ServerUser()
                    message.user?.id = message.user?.id ?: message.channel?.id
                    message.user?.alias = message.channel?.title
                }
                val userVm =
                    UserMapper.converter.toUserVm(message.user, message.type)
                val reactionVms =
                    ReactionVmMapper.toReactionVmList(message.reactionGroups)
                // A null quote yields the empty placeholder, so quoteMessage is never null.
                val quoteVm = toMessageVm(message.quoteMessage)
                // trailing "add reaction" entry
                if (reactionVms.isNotEmpty()) {
                    reactionVms.add(
                        ReactionVm(
                            "-2147483648",
                            "-2147483648",
                            ""
                        )
                    )
                }

                val createAt = message.createdAt?.time ?: 0
                val updateAt = message.updatedAt?.time ?: 0

                val isContinuous =
                    isContinuous(createAt, lastTime, userVm?.avatarVm?.userId, lastUserId, message.type)


                val haveTime = isTimeGapLarge(createAt, lastTime)
                val timeVm = TimeVm(createAt, updateAt, haveTime)
                // Only the first attachment is mapped. A mime type containing image wins over
                // video, and anything else becomes a file.
                if (!message.attachments.isNullOrEmpty()) {//附件消息
                    message.attachments?.firstOrNull()?.let { attachment ->
                        val isImage = (attachment.mimeType ?: "").contains("image")
                        val isVideo = (attachment.mimeType ?: "").contains("video")
                        messageVm =
                            if (isImage) {
                                ImageMessageMapper.toImageVm(
                                    attachment,
                                    message.id ?: "",
                                    message.validateExtra?.validateText
                                )
                            } else if (isVideo) {
                                VideoMapper.toVideoVm(attachment, message.content)
                            } else {
                                FileMessageMapper.toFileVm(attachment, message.content)
                            }
                    }
                } else if (message.sticker != null) {
                    messageVm =
                        StickerMapper.converter.toStickerVm(message.sticker!!)
                } else if (message.type == 2) {
                    message.pinnedExtraData?.let {
                        messageVm = PinnedVmMapper.toPinnedVm(it)
                    }
                } else if (message.type == 1 &&
                    !TextUtils.isEmpty(message.user?.username)
                ) {
                    messageVm =
                        SystemRemindMapper.converter.toSystemRemindVm(message.user)
                } else {
                    DebugLog.log("InlineParserImpl", message.content)
                    MessageMapper2.toTextVm(message)?.let {
                        messageVm = it
                    }
                }

                // The shared fields are set on whichever subtype was chosen. The id also serves as
                // clientId, and the user header shows only when the message does not continue the
                // previous one.
                messageVm.apply {
                    id = message.id ?: ""
                    clientId = message.id ?: ""
                    pinned = message.isPinned == 1
                    user = userVm
                    time = timeVm
                    continuous = isContinuous
                    reactions = reactionVms
                    type = message.type
                    channelId = message.channel?.id ?: ""
                    channelTitle = message.channel?.title ?: ""
                    edited = message.lastEditAt != null
                    quoteMessage = quoteVm
                    userVm?.showUser = !(isContinuous)
                }
            }
            callback(messageVm)
            return messageVm
        }

        fun toMessageVms(messages: List<Message>?, callback: (MessageVm) -> Unit): List<MessageVm> {
            var lastTime = 0L
            var lastUserId: String = ""
            // The callback runs once per item, after conversion and in list order. A null list
            // gives an empty list.
            return messages?.map {
                val vm = toMessageVm(it, lastTime, lastUserId)
                lastTime = it.createdAt?.time ?: 0
                // After pinned, system or unread-marker rows, a random id replaces the user id, so
                // the next message does not match it and starts a new group.
                lastUserId = if (it.type == 2
                    || it.type == 1 || it.id == "chat_unread_message_id"
                )
                    UuidGenerator.randomUuid()
                else
                    it.user?.id ?: ""
                callback(vm)
                vm
            }?.toList() ?: mutableListOf()
        }

        fun isContinuous(
            createAt: Long,
            lastTime: Long,
            currentUId: String?,
            lastUserId: String?,
            @MessageType type: Int
        ): Boolean {
            // All of these must hold: a previous user id and a previous time exist,
            // TimeUtils.diffMinutes puts the two times under 120 minutes apart in either
            // direction, the same user sent both, and the type is neither 1 nor 2. Example: the
            // same user posting 5 minutes later continues the group, but 3 hours later does not.
            return !TextUtils.isEmpty(lastUserId) &&
                    lastUserId != "chat_unread_message_id" &&
                    lastTime != 0L &&
                    Math.abs(
                        TimeUtils.diffMinutes(
                            createAt,
                            lastTime
                        )
                    ) < 120 &&
                    TextUtils.equals(
                        currentUId,
                        lastUserId
                    ) &&
                    1 != type &&
                    2 != type
        }

        fun isTimeGapLarge(createAt: Long, lastTime: Long): Boolean {
            // A time label is shown when TimeUtils.diffSeconds reports more than 1 second in
            // either direction.
            return abs(
                TimeUtils.diffSeconds(
                    createAt,
                    lastTime
                )
            ) > 1
        }

    }
}

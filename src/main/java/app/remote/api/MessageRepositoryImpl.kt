/*
 * Implements the remote message repository by forwarding each method to one MessageApi Retrofit
 * call, suspending on it with await or awaitNullable, and converting the result. Enveloped
 * responses are opened with ResponseMapper.unwrapData and handed to a view-model mapper. Paging
 * and search calls return the raw Page or SearchPage, and body-less calls return Void?. The
 * injected messageApi is the only state, so the methods need no call order; await throws
 * HttpException on a non-successful response.
 */
package app.remote.api

import app.api.MessageApi
import app.remote.api.MessageApi as MessageRepository
import app.channel.mapper.MessageMapper
import app.channel.mapper.PinnedMessageInfoMapper
import app.channel.mapper.PrivateChatVmMapper
import app.channel.mapper.ReactionUserVmMapper
import app.channel.mapper.ReactionVmMapper
import app.channel.mapper.ResponseMapper
import com.u17173.ark_data.model.DeleteMessages
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.PinnedMessage
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostReaction
import com.u17173.ark_data.model.PostReactionResult
import com.u17173.ark_data.model.PostSticker
import com.u17173.ark_data.model.PrivateChatModel
import com.u17173.ark_data.model.SearchMessageBody
import com.u17173.ark_data.model.SearchPage
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PageVm
import com.u17173.ark_data.vm.PinnedMessageInfo
import com.u17173.ark_data.vm.PrivateChatVm
import com.u17173.ark_data.vm.ReactionUserVm
import com.u17173.ark_data.vm.ReactionVm
import retrofit2.await
import retrofit2.awaitNullable

class MessageRepositoryImpl(private val messageApi: MessageApi) : MessageRepository {

    /**
     * Despite the method name, this calls messageApi.removeReaction, then maps the reactionGroup
     * of the unwrapped PostReactionResult to a ReactionVm.
     */
    override suspend fun addReaction(channelId: String, messageId: String): ReactionVm {
        val response = messageApi.removeReaction(channelId, messageId).await()
        return ReactionVmMapper.toReactionVm(ResponseMapper.unwrapData<PostReactionResult>(response).reactionGroup)
    }

    /**
     * Delegates to messageApi.pinMessage, and awaitNullable lets a successful empty body come back
     * as null instead of throwing.
     */
    override suspend fun deleteMessage(messageId: String): Void? {
        return messageApi.pinMessage(messageId).awaitNullable()
    }

    /**
     * Delegates to messageApi.markPinnedMessageRead with the same id.
     */
    override suspend fun unpinMessage(messageId: String): Void? {
        return messageApi.markPinnedMessageRead(messageId).awaitNullable()
    }

    /**
     * Posts through messageApi.sendMessage, and null reply fields fall back to 0 and an empty
     * string. For example, replyId null and replyText "hi" give toMessageVm(message, 0, "hi").
     */
    override suspend fun editMessage(channelId: String, message: PostMessage, replyId: Long?, replyText: String?): MessageVm {
        return ResponseMapper.unwrapData<Message>(messageApi.sendMessage(channelId, message).await()).let {
            MessageMapper.toMessageVm(it, replyId ?: 0, replyText ?: "")
        }
    }

    override suspend fun replyToMessage(
        channelId: String,
        emojiId: String,
        stickerId: Long?,
        stickerText: String?
    ): MessageVm {
        // Sends a PostSticker built from emojiId plus an empty string. stickerId and stickerText
        // then fill the mapper's reply slots with the same defaults as editMessage.
        val response = messageApi.sendSticker(channelId, PostSticker(emojiId, "")).await()
        return MessageMapper.toMessageVm(
            ResponseMapper.unwrapData<Message>(response),
            stickerId ?: 0,
            stickerText ?: ""
        )
    }

    override suspend fun getAllMessages(
        channelId: String,
        limit: Int,
        beforeId: String?,
        afterId: String?,
        aroundId: String?
    ): Page<Message> {
        // The API takes afterId before beforeId, so the two swap positions here. The last argument
        // is null, where getPinnedMessages passes 1.
        return messageApi.getChannelMessages(channelId, limit, afterId, beforeId, aroundId, null)
            .await()
    }

    override suspend fun getReactions(channelId: String): List<ReactionVm> {
        // The unwrapped list goes straight to toReactionVmList in a single mapping step.
        return ResponseMapper.unwrapData(messageApi.getReactionGroups(channelId).await())
            .let { ReactionVmMapper.toReactionVmList(it) }
    }

    override suspend fun getReaction(channelId: String, emojiId: String): ReactionVm {
        // Calls messageApi.addReaction with the emoji wrapped in PostReaction.
        val response = messageApi.addReaction(channelId, PostReaction(emojiId)).await()
        return ReactionVmMapper.toReactionVm(ResponseMapper.unwrapData<PostReactionResult>(response).reactionGroup)
    }

    override suspend fun getReactionUsersByEmojiId(
        channelId: String,
        messageId: String,
        limit: Int,
        cursor: String?,
        emojiId: String?
    ): PageVm<ReactionUserVm> {
        // The API takes emojiId before cursor. A null data list becomes an empty list, so the page
        // keeps its metadata and has no items.
        val response = messageApi.getReactionUsers(channelId, messageId, limit, emojiId, cursor).await()
        return ResponseMapper.toPageVm(
            response.metadata,
            response.data.let { ReactionUserVmMapper.toReactionUserVmList(it ?: emptyList()) }
        )
    }

    override suspend fun getPrivateChat(channelId: String): PrivateChatVm {
        // Unwraps the PrivateChatModel returned by getPrivateChatMessages.
        return ResponseMapper.unwrapData<PrivateChatModel>(messageApi.getPrivateChatMessages(channelId).await())
            .let {
                PrivateChatVmMapper.toPrivateChatVm(it)
            }
    }

    override suspend fun clearHistory(channelId: String): Void? {
        // Calls messageApi.unpinMessage with the channel id.
        return messageApi.unpinMessage(channelId).awaitNullable()
    }

    override suspend fun searchServerMessages(
        channelId: String,
        keyword: String,
        limit: Int,
        cursor: Int?
    ): SearchPage<Message> {
        // The keyword travels in the request body, and a null cursor is passed through unchanged.
        return messageApi.searchMessages(channelId, SearchMessageBody(keyword), limit, cursor)
            .await()
    }

    override suspend fun getPinnedMessages(
        channelId: String,
        limit: Int,
        beforeId: String?,
        afterId: String?,
        aroundId: String?
    ): Page<Message> {
        // This is the same request as getAllMessages except for 1 in the final argument.
        return messageApi.getChannelMessages(channelId, limit, afterId, beforeId, aroundId, 1)
            .await()
    }

    override suspend fun getPinnedMessageInfo(channelId: String): PinnedMessageInfo {
        return ResponseMapper.unwrapData<PinnedMessage>(messageApi.getPinnedInfo(channelId).await()).let {
            PinnedMessageInfoMapper.toPinnedMessageInfo(it)
        }
    }

    override suspend fun sendMessage(channelId: String, messageId: String, message: PostMessage): MessageVm {
        // Calls messageApi.editMessage and uses the one-argument mapper, so no reply data is
        // attached.
        return ResponseMapper.unwrapData<Message>(messageApi.editMessage(channelId, messageId, message).await())
            .let {
                MessageMapper.toMessageVm(it)
            }
    }

    override suspend fun deleteMessages(channelId: String, messageIds: List<Int>): Void? {
        // The ids are wrapped in DeleteMessages and sent in one request, with no local check for
        // an empty list.
        return messageApi.batchDeleteMessages(channelId, DeleteMessages(messageIds)).awaitNullable()
    }

    override suspend fun markRead(channelId: String): Void? {
        // The response body is ignored apart from its nullability.
        return messageApi.markChannelRead(channelId).awaitNullable()
    }
}

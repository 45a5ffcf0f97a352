/*
 * Declares the suspending remote operations for messages: sending, editing, replying and deleting,
 * reading paged history and pins, reactions, search and read markers. Operations typed Void?
 * produce no value, so finishing without an exception is their only result.
 */
package app.remote.api

import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.SearchPage
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.PageVm
import com.u17173.ark_data.vm.PinnedMessageInfo
import com.u17173.ark_data.vm.PrivateChatVm
import com.u17173.ark_data.vm.ReactionUserVm
import com.u17173.ark_data.vm.ReactionVm

interface MessageApi {

    suspend fun addReaction(messageId: String, emojiId: String): ReactionVm

    suspend fun clearHistory(channelId: String): Void?

    suspend fun deleteMessage(channelId: String): Void?

    suspend fun deleteMessages(channelId: String, body: List<Int>): Void?

    suspend fun sendMessage(channelId: String,messageId: String, body: PostMessage): MessageVm

    /**
     * Kotlin overrides inherit these defaults and cannot redeclare them, so a call with only
     * channelId asks for 40 messages with no beforeAt, afterAt or aroundAt cursor.
     */
    suspend fun getAllMessages(channelId: String,limit: Int = 40,beforeAt: String? = null,afterAt: String? = null,aroundAt: String? = null): Page<Message>

    suspend fun getPinnedMessageInfo(channelId: String): PinnedMessageInfo

    suspend fun getPinnedMessages(channelId: String,limit: Int = 40,beforeAt: String? = null,afterAt: String? = null,aroundAt: String? = null): Page<Message>

    suspend fun getPrivateChat(serverId: String): PrivateChatVm

    suspend fun getReaction(messageId: String,emojiId: String): ReactionVm

    /**
     * Reaction users come in pages of 20 by default and take only before and after cursors, with
     * no aroundAt.
     */
    suspend fun getReactionUsersByEmojiId(messageId: String,emojiId: String,limit: Int = 20,beforeAt: String? = null,afterAt: String? = null): PageVm<ReactionUserVm>

    suspend fun getReactions(messageId: String): List<ReactionVm>

    suspend fun markRead(channelId: String): Void?

    suspend fun replyToMessage(messageId: String, content: String,timestamp: Long?, token: String?): MessageVm

    /**
     * Search pages by a page number rather than by timestamp cursors.
     */
    suspend fun searchServerMessages(serverId: String,query: String,limit: Int = 40,page: Int? = null): SearchPage<Message>

    suspend fun editMessage(channelId: String,body: PostMessage,timestamp: Long?, token: String?): MessageVm

    suspend fun unpinMessage(channelId: String): Void?
}

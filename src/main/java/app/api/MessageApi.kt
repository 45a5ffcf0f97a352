/*
 * Declares Retrofit calls for channel messages: paged reads, sending text or stickers, edits,
 * batch deletion, reactions, pinning, read markers, server-wide search and fetching a private
 * chat. Each call is lazy until executed. Paged reads take a limit and nullable cursor strings.
 * Retrofit leaves out any query parameter whose argument is null, so a caller picks the window by
 * passing only the cursors it needs among after, before and around. Methods typed Call<Void>
 * report success solely through the HTTP status.
 */
package app.api

import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.DeleteMessages
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.model.PinnedMessage
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostReaction
import com.u17173.ark_data.model.PostReactionResult
import com.u17173.ark_data.model.PostSticker
import com.u17173.ark_data.model.PrivateChatModel
import com.u17173.ark_data.model.Reaction
import com.u17173.ark_data.model.ReactionUser
import com.u17173.ark_data.model.SearchMessageBody
import com.u17173.ark_data.model.SearchPage
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * sendMessage and sendSticker hit the same POST route, so the body type chosen fixes what is sent.
 * When getChannelMessages is called with isPinned set to null, is_pinned is left out entirely, and
 * passing a value adds it. Reaction routes address an emoji by id in the path: adding is a POST to
 * messages/{messageId}/reactions, while removal and the user listing both use
 * messages/{messageId}/reactions/{emojiId}. searchMessages pages by page number and page_size
 * rather than by cursor, and its page argument is nullable so it can be dropped from the query.
 */
interface MessageApi {

    /**
     * 单频道消息列表
     */
    @GET("channels/{channelId}/messages")
    fun getChannelMessages(@Path("channelId") channelId: String,
                           @Query("limit") limit: Int,
                           @Query("after") after: String?,
                           @Query("before") before: String?,
                           @Query("around") around: String?,
                           @Query("is_pinned") isPinned: Int?):Call<Page<Message>>

    /**
     * 发送消息
     */
    @POST("channels/{channelId}/messages")
    fun sendMessage(@Path("channelId") channelId: String, @Body body: PostMessage):Call<CommonResult<Message>>

    /**
     * 发送表情
     */
    @POST("channels/{channelId}/messages")
    fun sendSticker(@Path("channelId") channelId: String, @Body body: PostSticker):Call<CommonResult<Message>>

    /**
     * 批量删除消息
     */
    @POST("channels/{channelId}/messages/batch_delete")
    fun batchDeleteMessages(@Path("channelId") channelId: String,@Body params: DeleteMessages): Call<Void>


    /**
     *更新消息
     */
    @PUT("channels/{channelId}/messages/{messageId}")
    fun editMessage(@Path("channelId") channelId: String, @Path("messageId") messageId:String, @Body body: PostMessage):Call<CommonResult<Message>>

    /**
     * 获取某消息的反馈列表
     */
    @GET("messages/{messageId}/reaction_groups")
    fun getReactionGroups(@Path("messageId") messageId:String):Call<CommonResult<List<Reaction>>>

    /**
     * 添加某条消息的反馈
     */
    @POST("messages/{messageId}/reactions")
    fun addReaction(@Path("messageId") messageId:String, @Body data: PostReaction):Call<CommonResult<PostReactionResult>>

    /**
     * 删除某条消息的反馈
     */
    @DELETE("messages/{messageId}/reactions/{emojiId}")
    fun removeReaction(@Path("messageId") messageId:String, @Path("emojiId") emojiId:String):Call<CommonResult<PostReactionResult>>

    /**
     * 某条消息的反馈用户列表
     */
    @GET("messages/{messageId}/reactions/{emojiId}")
    fun getReactionUsers(@Path("messageId") messageId:String, @Path("emojiId") emojiId:String, @Query("limit") limit:Int, @Query("after") after:String?, @Query("before") before:String?):Call<Page<ReactionUser>>

    /**
     * 获取频道置項信息
     */
    @GET("channels/{channelId}/pin_info")
    fun getPinnedInfo(@Path("channelId") channelId: String):Call<CommonResult<PinnedMessage>>

    /**
     * 修改消息頂事件
     */
    @POST("messages/{messageId}/pin")
    fun pinMessage(@Path("messageId") messageId: String): Call<Void>

    /**
     * 取消置頂事件
     */
    @POST("messages/{messageId}/unpin")
    fun unpinMessage(@Path("messageId") messageId: String): Call<Void>

    /**
     * 频道消息已读
     */
    @POST("channels/{channelId}/mark_read")
    fun markChannelRead(@Path("channelId") channelId: String): Call<Void>

    /**
     * 置頂消息已读（频道消息置頂时调接口）
     */
    @POST("channels/{channelId}/mark_pinned_message_read")
    fun markPinnedMessageRead(@Path("channelId") channelId: String): Call<Void>

    /**
     * 通过查找消息
     */
    @GET("servers/{serverId}/messages/search")
    fun searchMessages(@Path("serverId") serverId: String, @Query("title")searchMessageBody: SearchMessageBody, @Query("page_size") limit:Int, @Query("page") after:Int?): Call<SearchPage<Message>>

    /**
     * 获取私聊聊天信息
     */
    @GET("user/chats/{userId}")
    fun getPrivateChatMessages(@Path("userId") userId: String): Call<CommonResult<PrivateChatModel>>
}

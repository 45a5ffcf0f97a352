/*
 * Subscribes to events on the signed-in user's socket topic and turns their JSON payloads into app
 * models, which it hands to Kotlin callbacks. setUserId stores the id and joins the topic. Every
 * other method looks the channel up again by that stored id, so a binding made while no channel is
 * found is skipped without notice. Each payload is parsed with the app's Gson. The unsubscribe
 * methods drop every callback of one event at once.
 */
package chat.socket

import app.channel.mapper.EmbedMapper
import com.google.gson.Gson
import com.syvonia.imsocket.Socket
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import com.u17173.ark_data.enumtype.RtmServerEvent
import com.u17173.ark_data.enumtype.RtmUserEvent
import com.u17173.ark_data.model.DeleteSingleMessageNotification
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.NotificationMessage
import com.u17173.ark_data.model.NotificationPrivateChatMessage
import com.u17173.ark_data.model.ParseUrlResult
import com.u17173.ark_data.vm.EmbedsVm

/**
 * The user's own channel, topic "user:<id>": the server sends the user's notifications on it.
 * setUserId joins it; the handlers bind to that user's channel, so they are set after setUserId.
 */
class ChatChannel(val socket: Socket) : BaseSocketChannel(socket) {

    /**
     * Taken lazily from RetrofitProvider on the first parse.
     */
    private val gson: Gson by lazy { RetrofitProvider.instance.gson }

    /**
     * Empty until setUserId is called; lookups made before then use the empty id.
     */
    private var userId: String = ""

    override fun prefixId(id: String): String {
        return "user:$id"
    }

    fun setUserId(userId: String) {
        this.userId = userId
        // Joins the prefixed topic, for example id "42" joins "user:42".
        joinChannel(prefixId(userId))
    }

    /**
     * 新消息通知（频道消息、提到你）
     */
    fun setGeneralMessageHandler(handler: (NotificationMessage) -> Unit) {
        getChannel(userId)?.on(RtmUserEvent.NOTIFICATION_LATEST_MESSAGE_CREATED, { envelope ->
            envelope?.payload?.apply {
                // The payload is written back to a JSON string and parsed with Gson; when the
                // result is null, the handler is not called.
                gson.fromJson(serializer.writeValueAsString(this), NotificationMessage::class.java)?.let(handler)
            }
        })
    }

    /**
     * 私聊消息通知
     */
    fun setPrivateChatMessageHandler(handler: (NotificationPrivateChatMessage) -> Unit) {
        getChannel(userId)?.on(RtmUserEvent.NOTIFICATION_LATEST_CHAT_MESSAGE_CREATED, { envelope ->
            envelope?.payload?.apply {
                gson.fromJson(serializer.writeValueAsString(this), NotificationPrivateChatMessage::class.java)?.let(handler)
            }
        })
    }

    /**
     * 私聊新消息：the messages of the user's private chats come on the user's own topic, as new_message on a server's
     */
    fun onNewMessage(callback: (message: Message) -> Unit) {
        getChannel(userId)?.on(RtmServerEvent.NEW_MESSAGE, { envelope ->
            envelope?.payload?.apply {
                // Only the payload's "content" field is parsed into the Message.
                gson.fromJson(serializer.z(get("content")), Message::class.java)?.let(callback)
            }
        })
    }

    /**
     * 私聊消息的链接解析结果
     */
    fun onEmbedsUpdate(callback: (embeds: List<EmbedsVm>, messageId: String) -> Unit) {
        getChannel(userId)?.on(RtmServerEvent.PARSE_URL, { envelope ->
            envelope?.payload?.apply {
                // The callback runs only when the parsed result carries embeds, which are mapped
                // to view models first.
                gson.fromJson(serializer.z(get("content")), ParseUrlResult::class.java)?.let { result ->
                    result.embeds?.let { callback(EmbedMapper.toEmbedsVmList(it), result.messageId) }
                }
            }
        })
    }

    /**
     * 私聊消息的变化（删除）: the chat's id and the message's
     */
    fun onMessageUpdate(callback: (channelId: String, id: String) -> Unit) {
        getChannel(userId)?.on(RtmServerEvent.MESSAGE_DELETE, { envelope ->
            envelope?.payload?.apply {
                // Unlike the other handlers, this one parses the whole payload rather than its
                // "content" field.
                gson.fromJson(serializer.z(this), DeleteSingleMessageNotification::class.java)?.let {
                    callback(it.channelId, it.id)
                }
            }
        })
    }

    fun unsubscribeNewMessages() {
        // Removes every callback bound to NEW_MESSAGE on this channel, including callbacks bound
        // by other code.
        getChannel(userId)?.off(RtmServerEvent.NEW_MESSAGE)
    }

    fun unsubscribeEmbeds() {
        getChannel(userId)?.off(RtmServerEvent.PARSE_URL)
    }

    fun unsubscribeMessageUpdates() {
        getChannel(userId)?.off(RtmServerEvent.MESSAGE_DELETE)
    }
}

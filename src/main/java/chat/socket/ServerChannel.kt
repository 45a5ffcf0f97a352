/*
 * Turns every server id into the topic "server:<id>", both when joining and when looking a channel
 * up. Each on* method binds a listener for one event on that topic. The listener passes the
 * payload, or one field of it, through serializer.z, parses the result with Gson into a data model
 * and calls the given callback. The matching off* methods unbind that listener. sendWatch and
 * sendUnwatch skip the server topic and push an event to the current user's own topic.
 */
package chat.socket

import android.text.TextUtils
import app.channel.mapper.EmbedMapper
import app.channel.mapper.MessageMapper
import app.data.UserSession
import app.util.DebugLog
import com.google.gson.Gson
import com.syvonia.imsocket.Envelope
import com.syvonia.imsocket.IMessageCallback
import com.syvonia.imsocket.Socket
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import com.u17173.ark_data.model.DeleteMultipleMessageNotification
import com.u17173.ark_data.model.DeleteSingleMessageNotification
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.ParseUrlResult
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.vm.EmbedsVm
import com.u17173.ark_data.vm.MessageVm
import java.io.IOException

class ServerChannel(val socket: Socket) : BaseSocketChannel(socket) {
    /**
     * The Gson instance is taken from RetrofitProvider on first use and reused by every parse
     * through gson2.
     */
    private val gson: Lazy<Gson> = lazy { RetrofitProvider.instance.gson }
    private val gson2: Gson get() = gson.value

    override fun joinChannel(serverId: String) {
        // For serverId "42" the topic is "server:42", the same key prefixId produces, so
        // getChannel("42") finds it.
        super.joinChannel("server:$serverId")
    }

    override fun prefixId(id: String): String {
        return "server:$id"
    }

    /**
     * Every on and off call does nothing unless joinChannel was called for this server first,
     * because getChannel returns null. The message calls hand back the callback they bound; their off
     * takes it and removes only that one, so other listeners of the topic stay.
     */
    fun onDeleteMessages(serverId: String, callback: ((ids: List<String>, userId: String, channelId: String) -> Unit)): IMessageCallback? {
        return getChannel(serverId)?.on("messages_deleted", { envelope ->
            envelope?.payload?.apply {
                // The whole payload is parsed here, and a null parse result skips the callback.
                val notification = gson2.fromJson(serializer.z(this), DeleteMultipleMessageNotification::class.java)
                notification?.apply {
                    callback(ids, userId, channelId)
                }
            }
        })
    }

    fun onNewMessage(serverId: String, callback: ((message: Message) -> Unit)): IMessageCallback? {
        return getChannel(serverId)?.on("new_message", { resp ->
            resp?.payload?.apply {
                val message = gson2.fromJson(serializer.z(get("content")), Message::class.java)
                // Messages from other users are delivered, but the current user's own messages
                // pass only if their type is 1 or 2. For example, an own message of type 0 is
                // dropped and one of type 2 is passed on. A null parse result never reaches the
                // callback.
                if ((message?.user?.id != UserSession.getUserId()) || ((message != null && message.type == 2)) || (message != null && message.type == 1)) {
                    if (message != null) {
                        callback(message)
                    }
                }
            }
        })
    }

    fun onParseUrl(serverId: String, callback: ((embeds: List<EmbedsVm>, messageId: String) -> Unit)): IMessageCallback? {
        return getChannel(serverId)?.on("parse_url", { resp ->
            resp?.payload?.apply {
                val parseUrlResult = gson2.fromJson(serializer.z(get("content")), ParseUrlResult::class.java)
                // An empty string is logged when parsing yields null, and a result whose embeds is
                // null does not call back.
                DebugLog.log("ServerChannel", parseUrlResult?.toString() ?: "")
                parseUrlResult?.apply {
                    embeds?.let {
                        callback(EmbedMapper.toEmbedsVmList(it), messageId)
                    }
                }
            }
        })
    }

    /**
     * Unlike the other message listeners, this returns no handle, and offPinnedMessage calls off
     * with the event name alone.
     */
    fun onPinnedMessage(serverId: String, callback: ((message: MessageVm) -> Unit)) {
        getChannel(serverId)?.on("pinned_message", { envelope ->
            envelope.payload?.apply {
                val message = gson2.fromJson(serializer.z(get("content")), Message::class.java)
                val messageVm = MessageMapper.toMessageVm(message)
                // The alias is shown when it is non-empty, otherwise the username. A null alias
                // counts as empty, so it also falls back to the username.
                messageVm.pinnedUserName = if (TextUtils.isEmpty(message?.pinnedUser?.alias)) {
                    message?.pinnedUser?.username
                } else {
                    message?.pinnedUser?.alias
                }
                callback(messageVm)
            }
        })
    }

    fun offPinnedMessage(serverId: String) {
        getChannel(serverId)?.off("pinned_message")
    }

    fun offDeleteMessages(serverId: String, callback: IMessageCallback?) {
        getChannel(serverId)?.off("messages_deleted", callback)
    }

    fun offNewMessage(serverId: String, callback: IMessageCallback?) {
        getChannel(serverId)?.off("new_message", callback)
    }

    fun offParseUrl(serverId: String, callback: IMessageCallback?) {
        getChannel(serverId)?.off("parse_url", callback)
    }

    fun onDeleteMessage(serverId: String, callback: (channelId: String, messageId: String) -> Unit): IMessageCallback? {
        return getChannel(serverId)?.on("message_deleted", { envelope ->
            envelope?.payload?.apply {
                // As with messages_deleted, the whole payload is parsed here, not a content field.
                val notification = gson2.fromJson(serializer.z(this), DeleteSingleMessageNotification::class.java)
                notification?.apply {
                    callback(channelId, id)
                }
            }
        })
    }

    fun offDeleteMessage(serverId: String, callback: IMessageCallback?) {
        getChannel(serverId)?.off("message_deleted", callback)
    }

    fun onUserJoin(serverId: String, callback: (user: ServerUser, serverId: String) -> Unit) {
        getChannel(serverId)?.on("user_join", { envelope ->
            // 去掉 "server:" 前缀得到服务器 id
            val id = envelope.topic?.substring(7)
            envelope.payload?.apply {
                val serialize = serializer.z(get("user"))
                val user = gson2.fromJson(serialize, ServerUser::class.java)
                // The id comes from the envelope topic, not from serverId. For example,
                // "server:42" gives "42", and a null topic gives an empty string.
                callback(user, id ?: "")
            }
        })
    }

    fun onUserLeave(serverId: String, callback: (user: ServerUser, serverId: String) -> Unit) {
        getChannel(serverId)?.on("user_leave", { envelope ->
            val id = envelope.topic?.substring(7)
            envelope.payload?.apply {
                val serialize = serializer.z(get("user"))
                val user = gson2.fromJson(serialize, ServerUser::class.java)
                callback(user, id ?: "")
            }
        })
    }

    fun sendWatch(serverId: String) {
        // serverId is inserted without quotes, so "42" gives {"server_id":42}, a JSON number.
        val contentJson = """{"server_id":$serverId}"""
        // The event is pushed on the socket directly to the user's own topic, so it does not
        // depend on the server channel having been joined.
        socket.push(Envelope("user:${UserSession.getUserId()}", "watch", serializer.v(contentJson), "3", "4"))
    }

    @Throws(IOException::class)
    fun sendUnwatch(serverId: String) {
        val contentJson = """{"server_id":$serverId}"""
        socket.push(Envelope("user:${UserSession.getUserId()}", "unwatch", serializer.v(contentJson), "3", "4"))
    }
}

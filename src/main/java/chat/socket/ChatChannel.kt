package chat.socket

import com.google.gson.Gson
import com.syvonia.imsocket.Socket
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import com.u17173.ark_data.enumtype.RtmUserEvent
import com.u17173.ark_data.model.NotificationMessage
import com.u17173.ark_data.model.NotificationPrivateChatMessage

/**
 * The user's own channel, topic "user:<id>": the server sends the user's notifications on it.
 * setUserId joins it; the handlers bind to that user's channel, so they are set after setUserId.
 */
class ChatChannel(val socket: Socket) : BaseSocketChannel(socket) {

    private val gson: Gson by lazy { RetrofitProvider.instance.gson }

    private var userId: String = ""

    override fun prefixId(id: String): String {
        return "user:$id"
    }

    fun setUserId(userId: String) {
        this.userId = userId
        joinChannel(prefixId(userId))
    }

    /**
     * 新消息通知（频道消息、提到你）
     */
    fun setGeneralMessageHandler(handler: (NotificationMessage) -> Unit) {
        getChannel(userId)?.on(RtmUserEvent.NOTIFICATION_LATEST_MESSAGE_CREATED, { envelope ->
            envelope?.payload?.apply {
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
}

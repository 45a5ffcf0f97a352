/*
 * Connects the chat socket with the session token, then registers the user id and two notification
 * handlers on SocketManager.chatChannel; setup runs the connect step before the bind step. Each
 * handler is one shared instance that wraps an incoming message in an event object and posts it
 * keyed by that event class. Teardown leaves the channels and disconnects.
 */
package app.chat.send

import app.data.UserSession
import app.chat.events.NotificationHolder
import app.chat.events.PrivateChatNotificationEvent
import chat.socket.SocketManager
import com.u17173.ark_data.model.NotificationMessage
import com.u17173.ark_data.model.NotificationPrivateChatMessage

object NotifyHelper {

    fun unbindAlias() {
        val token= UserSession.instance.token
        SocketManager.connect(token)
    }

    fun bindAlias() {
        // Nothing is registered when userId is null, and each ?. call is skipped if chatChannel is
        // null at that moment.
        UserSession.instance.userId?.apply {
            SocketManager.chatChannel?.setUserId(this)
            SocketManager.chatChannel?.setGeneralMessageHandler(GeneralMessageHandler.instance)
            SocketManager.chatChannel?.setPrivateChatMessageHandler(PrivateChatMessageHandler.instance)
        }
    }

    fun setup() {
        unbindAlias()
        bindAlias()
    }

    fun teardown() {
        reset()
    }

    /**
     * Logs the socket status and leaves its channels before disconnecting. Teardown does exactly this.
     */
    fun reset() {
        SocketManager.logStatusAndLeaveChannels()
        SocketManager.disconnect()
    }

    class PrivateChatMessageHandler : (NotificationPrivateChatMessage) -> Unit {
        companion object {
            /**
             * Single instance, so repeated setup calls register the same handler object.
             */
            val instance = PrivateChatMessageHandler()
        }
        override fun invoke(msg: NotificationPrivateChatMessage) {
            f.m.a.a.b(PrivateChatNotificationEvent::class.java).post(PrivateChatNotificationEvent(msg))
        }
    }

    class GeneralMessageHandler : (NotificationMessage) -> Unit {
        companion object {
            val instance = GeneralMessageHandler()
        }
        override fun invoke(msg: NotificationMessage) {
            f.m.a.a.b(NotificationHolder::class.java).post(NotificationHolder(msg))
        }
    }

}

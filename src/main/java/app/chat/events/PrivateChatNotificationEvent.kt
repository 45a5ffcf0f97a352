package app.chat.events

import com.u17173.ark_data.model.NotificationPrivateChatMessage

import java.io.Serializable

/**
 * A private chat message that arrived on the socket.
 */
class PrivateChatNotificationEvent(val message: NotificationPrivateChatMessage) : Serializable

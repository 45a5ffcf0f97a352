package app.chat.events

import java.io.Serializable

/**
 * The target of a clicked push notification.
 */
class NotificationTargetEvent(val notificationType: String, val serverId: String, val channelId: String) : Serializable

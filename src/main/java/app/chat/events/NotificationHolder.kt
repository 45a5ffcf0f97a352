/*
 * Serializable wrapper carrying one NotificationMessage, exposed as notificationMessage.
 */
package app.chat.events

import com.u17173.ark_data.model.NotificationMessage

import java.io.Serializable

class NotificationHolder(val notificationMessage: NotificationMessage) : Serializable

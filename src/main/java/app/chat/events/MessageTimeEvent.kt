package app.chat.events

import java.io.Serializable

/**
 * A message to scroll to: its id and create time. Posted with the names id and time; the chat reads
 * the id as messageId.
 */
class MessageTimeEvent(val id: String, val time: Long) : Serializable {
    val messageId: String get() = id
}

package app.chat.events

import java.io.Serializable

/**
 * Opens the more-reactions panel for the message.
 */
class MessageIdRefEvent(val messageId: String) : Serializable

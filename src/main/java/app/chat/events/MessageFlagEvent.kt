package app.chat.events

import java.io.Serializable

/**
 * A message pinned (flag true) or unpinned (flag false).
 */
class MessageFlagEvent(val messageId: String, val flag: Boolean) : Serializable

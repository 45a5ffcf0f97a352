package app.chat.events

import java.io.Serializable

/**
 * A pinned message to jump to.
 */
class MessageIdArg(val messageId: String) : Serializable

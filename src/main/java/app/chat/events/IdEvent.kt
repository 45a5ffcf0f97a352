package app.chat.events

import java.io.Serializable

/**
 * A private chat that was deleted.
 */
class IdEvent(val channelId: String) : Serializable

package app.chat.events

import java.io.Serializable

/**
 * A new message in this private chat.
 */
class IdRefEvent(val channelId: String) : Serializable

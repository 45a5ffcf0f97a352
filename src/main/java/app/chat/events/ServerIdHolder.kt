package app.chat.events

import java.io.Serializable

/**
 * A joined server opened from its info screen.
 */
class ServerIdHolder(val serverId: String) : Serializable

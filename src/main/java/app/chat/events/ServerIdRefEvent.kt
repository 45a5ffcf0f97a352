package app.chat.events

import java.io.Serializable

/**
 * A server picked in the server settings sheet.
 */
class ServerIdRefEvent(val serverId: String) : Serializable

package app.chat.events

import java.io.Serializable

/**
 * A server that was dissolved.
 */
class ServerIdPayload(val serverId: String) : Serializable

package app.chat.events

import java.io.Serializable

/**
 * Asks the chat to leave the open channel and enter this one.
 */
class ChannelIdEvent(val channelId: String) : Serializable

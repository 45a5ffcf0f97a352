package app.chat.events

import java.io.Serializable

/**
 * A channel picked for a mention: its id and title.
 */
class ChannelNameEvent(val channelId: String, val channelName: String) : Serializable

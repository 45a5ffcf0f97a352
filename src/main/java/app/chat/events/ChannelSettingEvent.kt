package app.chat.events

import java.io.Serializable

/**
 * Opens the channel settings from the server settings sheet. Holds no data.
 */
class ChannelSettingEvent : Serializable

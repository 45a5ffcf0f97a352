/*
 * Serializable wrapper holding a single channel id string as channelId.
 */
package app.chat.events

import java.io.Serializable

class ChannelKeyHolder(val channelId: String) : Serializable {
}

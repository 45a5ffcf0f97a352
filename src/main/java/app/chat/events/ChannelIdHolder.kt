/*
 * Serializable wrapper holding a single channel id string as chanelId.
 */
package app.chat.events

import java.io.Serializable

class ChannelIdHolder(val chanelId: String) : Serializable {
}

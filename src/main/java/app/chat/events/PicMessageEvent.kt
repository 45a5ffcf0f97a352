package app.chat.events

import java.io.Serializable

/**
 * An image message clicked: opens the image viewer.
 */
class PicMessageEvent(val messageId: String, val url: String, val filename: String) : Serializable

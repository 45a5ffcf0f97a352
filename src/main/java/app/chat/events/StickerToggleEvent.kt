package app.chat.events

import java.io.Serializable

/**
 * A sticker set added (selected true) or removed.
 */
class StickerToggleEvent(val selected: Boolean, val stickerId: String) : Serializable

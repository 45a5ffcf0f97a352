package app.chat.events

import java.io.Serializable

/**
 * A sticker set removed from the user's sets.
 */
class StickerSetIdEvent(val stickerSetId: String) : Serializable

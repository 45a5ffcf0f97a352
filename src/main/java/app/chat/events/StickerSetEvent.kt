package app.chat.events

import com.u17173.ark_data.model.StickerSet

import java.io.Serializable

/**
 * A sticker set added or removed in the store.
 */
class StickerSetEvent(val stickerSet: StickerSet) : Serializable

/*
 * Serializable wrapper carrying exactly one Sticker model, exposed as sticker.
 */
package app.chat.events

import com.u17173.ark_data.model.Sticker

import java.io.Serializable

class StickerHolder(val sticker: Sticker): Serializable

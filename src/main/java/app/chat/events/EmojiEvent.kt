package app.chat.events

import com.u17173.ark_data.model.Emoji

import java.io.Serializable

/**
 * An emoji to drop from the recent emojis.
 */
class EmojiEvent(val emoji: Emoji) : Serializable

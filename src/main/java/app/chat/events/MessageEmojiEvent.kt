package app.chat.events

import com.u17173.ark_data.model.Emoji

import java.io.Serializable

/**
 * Toggles the emoji's reaction on the message.
 */
class MessageEmojiEvent(val messageId: String, val emoji: Emoji) : Serializable

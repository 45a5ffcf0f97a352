/*
 * Serializable wrapper carrying exactly one Emoji model, exposed as emoji.
 */
package app.chat.events

import com.u17173.ark_data.model.Emoji

import java.io.Serializable

class EmojiHolder(val emoji: Emoji): Serializable {
}

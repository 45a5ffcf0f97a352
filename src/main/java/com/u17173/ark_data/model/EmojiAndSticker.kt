/*
 * Pairs an optional emoji with an optional sticker, so either side may be null.
 */
package com.u17173.ark_data.model

data class EmojiAndSticker(var emoji: Emoji?, var sticker: Sticker?)

/*
 * Groups emojis, sticker sets and favorite stickers; each list is nullable and has no default
 * value.
 */
package com.u17173.ark_data.model

data class EmojiStickerGroup(
    var emojis: List<Emoji>?,
    var stickerSets: List<StickerSet>?,
    var favoriteStickers: List<Sticker>?
)

package com.u17173.ark_data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A recently used emoji; addDate orders the recent list, newest first.
 */
@Entity
data class RecentEmoji(
    @PrimaryKey
    val id: Long?,
    val raw: String?,
    val enAlias: String?,
    val addDate: Date
) {

    /**
     * The emoji as the emoji panel's recent row shows it.
     */
    fun convert(): EmojiAndSticker = EmojiAndSticker(emoji = Emoji(enAlias, id?.toString(), raw), sticker = null)
}

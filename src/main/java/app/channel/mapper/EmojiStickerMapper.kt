/*
 * Builds the ordered map of picker tabs to items from one EmojiStickerGroup. toSetMap first
 * inserts a fixed emoji entry, then a favorites entry filled by favoriteStickerItems, then one
 * entry per sticker set. The LinkedHashMap keeps that insertion order for callers, and each IconVm
 * carries its running position.
 */
package app.channel.mapper

import com.u17173.ark_data.model.EmojiAndSticker
import com.u17173.ark_data.model.EmojiStickerGroup
import com.u17173.ark_data.model.Sticker
import com.u17173.ark_data.vm.IconVm

class EmojiStickerMapper {
    companion object {
        fun toSetMap(emojiStickerGroup: EmojiStickerGroup): Map<IconVm, List<EmojiAndSticker>> {
            val map = LinkedHashMap<IconVm, List<EmojiAndSticker>>(emojiStickerGroup.stickerSets?.size ?: 2)
            val stickerSetGroups = emojiStickerGroup.stickerSets

            // Positions 0 and 1 belong to the emoji and favorites entries, so sticker sets are
            // numbered from 2.
            var index = 2
            val recentIcon =
                IconVm("emoji_set_id", 0, true)
            val emojiList = emojiStickerGroup.emojis?.map { EmojiAndSticker(it, null) }?.toList()
                ?: mutableListOf()
            map[recentIcon] = emojiList
            val collectIcon =
                IconVm("favorite_set_id", 1, false)
            map[collectIcon] = favoriteStickerItems(emojiStickerGroup.favoriteStickers)

            stickerSetGroups?.forEach {
                // A set with no icon is skipped before index++ runs, so positions stay
                // consecutive: with sets A, B (no icon) and C, A gets 2 and C gets 3.
                val icon = it.icon ?: return@forEach
                val iconVm = IconVm(
                    it.id,
                    index++,
                    false,
                    icon.key,
                    it.name,
                    it.title,
                    icon.format,
                    it.isAnimated
                )
                val stickerItem =
                    it.stickers?.map { sticker -> EmojiAndSticker(null, sticker) }?.toList()
                map[iconVm] = stickerItem ?: mutableListOf()
            }
            return map
        }

        fun favoriteStickerItems(favoriteStickers: List<Sticker>?): List<EmojiAndSticker> {
            // A placeholder sticker always comes first, so a null favorites list still yields a
            // one-item list.
            val defaultItem = Sticker(id = "add_favorite_sticker_id")
            val emojiAndStickerList = arrayListOf(EmojiAndSticker(null, defaultItem))
            favoriteStickers?.forEach {
                emojiAndStickerList.add(EmojiAndSticker(null, it))
            }
            return emojiAndStickerList
        }
    }
}

/*
 * Declares the suspending calls for emojis, stickers and sticker sets: lookups by code, id or
 * name, plus removing and reordering sets. Every member is a suspend function, so it must be
 * called from a coroutine.
 */
package app.remote.api

import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.model.EmojiAndSticker
import com.u17173.ark_data.model.PutSortStickerSet
import com.u17173.ark_data.model.Sticker
import com.u17173.ark_data.model.StickerSet
import com.u17173.ark_data.vm.IconVm

interface StickerApi {
    suspend fun getStickerByCode(code: String): Sticker
    suspend fun getStickerSets(): List<StickerSet>
    /**
     * Returns emojis and stickers grouped in a map keyed by IconVm.
     */
    suspend fun getEmojiAndStickersByIcon(): Map<IconVm, List<EmojiAndSticker>>
    suspend fun getStickerSetDetail(setId: String): StickerSet
    suspend fun getSticker(stickerId: String): Sticker
    suspend fun getEmojis(): List<Emoji>
    /**
     * This is the only lookup with a nullable result. getStickerSetByName returns a non-null
     * StickerSet.
     */
    suspend fun getStickerSet(id: String): StickerSet?
    suspend fun getStickerSetByName(name: String): StickerSet
    /**
     * Batch calls take Int ids, while the single-item lookups take String ids.
     */
    suspend fun getStickersByIds(ids: List<Int>): List<Sticker>
    suspend fun removeStickerSets(body: List<Int>): Boolean
    suspend fun sortStickerSets(body: PutSortStickerSet): List<StickerSet>
}

// Routes of the stand-in backend (BackendServer) for emojis and stickers: the sticker-set store, the user's sets
// and favourite stickers (added, uploaded, sorted, removed) and recently used emojis (app.api.StickerApi).
package stubs.server

import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.EmojiStickerGroup
import com.u17173.ark_data.model.OperationResult
import com.u17173.ark_data.model.PutSortSticker
import com.u17173.ark_data.model.PutSortStickerSet
import com.u17173.ark_data.model.Sticker
import com.u17173.ark_data.model.UploadSticker

private fun Req.stickerSet() = store.stickerSets[path("stickerSetId")] ?: fail(404, "表情包不存在")

private fun Req.favorites() = me.favoriteStickerIds.mapNotNull { store.stickers[it] }

/** Puts the listed ids first, in their order, then the others. */
private fun MutableList<String>.reorder(ids: List<Int>) {
    val first = ids.map { it.toString() }.filter { it in this }
    val rest = filter { it !in first }
    clear()
    addAll(first + rest)
}

internal fun BackendServer.stickerRoutes() {
    api("GET", "emojis_and_sticker_sets") { EmojiStickerGroup(store.emojis, store.userStickerSets(me), favorites()) }
    api("GET", "recent_emojis") { CommonResult(me.recentEmojiIds.mapNotNull { id -> store.emojis.firstOrNull { it.id == id } }) }
    api("GET", "sticker_sets") { CommonResult(store.stickerSets.values.map { store.stickerSet(it, me) }) }
    api("GET", "sticker_sets/{stickerSetId}") { CommonResult(store.stickerSet(stickerSet(), me)) }
    api("POST", "sticker_sets/{stickerSetId}/add") {
        val set = stickerSet()
        if (set.id !in me.stickerSetIds) me.stickerSetIds += set.id
        CommonResult(store.stickerSet(set, me))
    }
    api("POST", "sticker_sets/{stickerSetId}/remove") {
        val set = stickerSet()
        me.stickerSetIds -= set.id
        CommonResult(store.stickerSet(set, me))
    }
    api("PUT", "user/sticker_sets/set_position") {
        me.stickerSetIds.reorder(body<PutSortStickerSet>().stickerSetIds)
        CommonResult(store.userStickerSets(me))
    }
    api("POST", "stickers/{stickerId}/add") {
        val sticker = store.stickers[path("stickerId")] ?: fail(404, "表情不存在")
        if (sticker.id !in me.favoriteStickerIds) me.favoriteStickerIds += sticker.id
        CommonResult(sticker)
    }
    api("POST", "user/stickers") {
        val key = body<UploadSticker>().key
        val size = store.imageSize(key) ?: fail(422, "请上传图片")
        val sticker = Sticker(store.nextId(), null, null, key, key.substringAfterLast('.', ""), size.first, size.second)
        store.stickers[sticker.id] = sticker
        me.favoriteStickerIds += sticker.id
        CommonResult(sticker)
    }
    api("PUT", "user/stickers/set_position") {
        me.favoriteStickerIds.reorder(body<PutSortSticker>().stickerIds)
        CommonResult(favorites())
    }
    api("POST", "user/stickers/remove_many") {
        me.favoriteStickerIds -= body<PutSortSticker>().stickerIds.map { it.toString() }.toSet()
        CommonResult(OperationResult(true))
    }
}

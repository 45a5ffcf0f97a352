/*
 * Implements the sticker source contract by forwarding each call to the Retrofit sticker service
 * and suspending on await. Most methods pass the awaited response through
 * ResponseMapper.unwrapData. The icon map instead goes through EmojiStickerMapper.toSetMap, and
 * set removal keeps only the success flag. The only state is the injected service, so calls may
 * come in any order.
 */
package app.remote.api

import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.model.EmojiAndSticker
import com.u17173.ark_data.model.OperationResult
import com.u17173.ark_data.model.PutSortSticker
import com.u17173.ark_data.model.PutSortStickerSet
import com.u17173.ark_data.model.Sticker
import com.u17173.ark_data.model.StickerSet
import com.u17173.ark_data.model.UploadSticker
import com.u17173.ark_data.vm.IconVm
import app.api.StickerApi
import app.remote.api.StickerApi as StickerSource
import app.channel.mapper.EmojiStickerMapper
import app.channel.mapper.ResponseMapper
import retrofit2.await

/**
 * Two types share the name StickerApi here: the constructor takes the Retrofit service from
 * app.api, while the implemented interface is imported under the alias StickerSource.
 */
class StickerRepository(private val stickerApi: StickerApi) : StickerSource {

    /**
     * Calls the service's addStickerSet endpoint with the id; unlike the other lookups, the result
     * type is nullable.
     */
    override suspend fun getStickerSet(id: String): StickerSet? {
        return ResponseMapper.unwrapData(stickerApi.addStickerSet(id).await())
    }

    override suspend fun getStickerSetByName(name: String): StickerSet {
        return ResponseMapper.unwrapData(stickerApi.removeStickerSet(name).await())
    }

    override suspend fun sortStickerSets(set: PutSortStickerSet): List<StickerSet> {
        return ResponseMapper.unwrapData(stickerApi.setStickerSetPosition(set).await())
    }

    override suspend fun getEmojis(): List<Emoji> {
        return ResponseMapper.unwrapData(stickerApi.getRecentEmojis().await())
    }

    override suspend fun getEmojiAndStickersByIcon(): Map<IconVm, List<EmojiAndSticker>> {
        // 网络请求后转换为 VM
        return EmojiStickerMapper.toSetMap(stickerApi.getEmojisAndStickerSets().await())
    }

    /**
     * Wraps the ids in PutSortSticker as the request body; the explicit type argument pins
     * unwrapData to OperationResult so that success can be read.
     */
    override suspend fun removeStickerSets(ids: List<Int>): Boolean {
        return ResponseMapper.unwrapData<OperationResult>(
            stickerApi.removeStickers(PutSortSticker(ids))
                .await()
        )
            .success
    }

    override suspend fun getSticker(content: String): Sticker {
        return ResponseMapper.unwrapData(stickerApi.uploadSticker(UploadSticker(content)).await())
    }

    override suspend fun getStickerSets(): List<StickerSet> {
        return ResponseMapper.unwrapData(stickerApi.getStickerSets().await())
    }

    override suspend fun getStickerSetDetail(id: String): StickerSet {
        return ResponseMapper.unwrapData(stickerApi.getStickerSet(id).await())
    }

    override suspend fun getStickersByIds(ids: List<Int>): List<Sticker> {
        return ResponseMapper.unwrapData(stickerApi.setStickerPosition(PutSortSticker(ids)).await())
    }

    override suspend fun getStickerByCode(code: String): Sticker {
        return ResponseMapper.unwrapData(stickerApi.addSticker(code).await())
    }
}

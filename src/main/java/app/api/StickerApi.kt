/*
 * Declares Retrofit calls for emojis, sticker sets and the user's own stickers: listing,
 * collecting, uploading, removing and reordering. Each call is lazy until executed. Per-sticker
 * actions put a sticker id in the path, and set-level actions a sticker set id. The reorder calls
 * PUT the new order in the body and receive the reordered list back. removeStickers reuses the
 * PutSortSticker body type that setStickerPosition sends.
 */
package app.api

import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.model.EmojiStickerGroup
import com.u17173.ark_data.model.OperationResult
import com.u17173.ark_data.model.PutSortSticker
import com.u17173.ark_data.model.PutSortStickerSet
import com.u17173.ark_data.model.Sticker
import com.u17173.ark_data.model.StickerSet
import com.u17173.ark_data.model.UploadSticker
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * getEmojisAndStickerSets is the only call here whose reply is not wrapped in CommonResult. Every
 * other method returns a CommonResult holding a sticker, a set, a list or an operation result.
 */
interface StickerApi {

    /**
     * 移除表情或贴图
     */
    @POST("user/stickers/remove_many")
    fun removeStickers(@Body params: PutSortSticker): Call<CommonResult<OperationResult>>

    /**
     * mine
     * 收藏贴图
     */
    @POST("stickers/{stickerId}/add")
    fun addSticker(@Path("stickerId") stickerId: String): Call<CommonResult<Sticker>>

    /**
     * mine
     * 上传贴图
     */
    @POST("user/stickers")
    fun uploadSticker(@Body params: UploadSticker): Call<CommonResult<Sticker>>

    /**
     * mine
     * 修改贴图排序
     * 返回排序后表情列表
     **/
    @PUT("user/stickers/set_position")
    fun setStickerPosition(@Body params: PutSortSticker): Call<CommonResult<List<Sticker>>>

    /**
     * 获取个人的表情包
     */
    @GET("emojis_and_sticker_sets")
    fun getEmojisAndStickerSets():Call<EmojiStickerGroup>

    /**
     * 收回收藏过的表情包与收藏过的表情贴图
     */
    @POST("sticker_sets/{stickerSetId}/remove")
    fun removeStickerSet(@Path("stickerSetId") stickerSetId: String): Call<CommonResult<StickerSet>>

    /**
     * 获取系统所有表情包
     */
    @GET("sticker_sets")
    fun getStickerSets(): Call<CommonResult<List<StickerSet>>>

    /**
     * 获取某个表情包
     */
    @GET("sticker_sets/{stickerSetId}")
    fun getStickerSet(@Path("stickerSetId") stickerSetId: String): Call<CommonResult<StickerSet>>

    /**
     * 获取最近使用表情列表
     */
    @GET("recent_emojis")
    fun getRecentEmojis(): Call<CommonResult<List<Emoji>>>

    /**
     * mine
     * 收藏表情
     */
    @POST("sticker_sets/{stickerSetId}/add")
    fun addStickerSet(@Path("stickerSetId") stickerSetId: String): Call<CommonResult<StickerSet>>

    /**
     * mine
     * 修改收藏夹表情包顺序
     * 返回收藏夹表情包列表
     */
    @PUT("user/sticker_sets/set_position")
    fun setStickerSetPosition(@Body params: PutSortStickerSet): Call<CommonResult<List<StickerSet>>>
}

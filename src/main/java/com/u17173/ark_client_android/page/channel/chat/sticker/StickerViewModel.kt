/*
 * Manages the emoji and sticker panel of a channel chat: it loads the icon-to-item map, the
 * favorite stickers, the emoji list and the recent lists, and it carries out favoriting,
 * unfavoriting, reordering and uploading of stickers. onLoadData starts three loads in parallel on
 * the IO dispatcher, and loadAllStickers then fills icons, emojis and favoriteStickers from a
 * global cache or from the server map. favoriteStickers, recentEmojis and recentStickers are plain
 * collections that are read and changed on the main thread. Results reach observers through
 * LiveData and bus events: allStickers, stickerChangeEvent, favoriteResult and
 * uploadedStickerEvent.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker

import android.util.SparseArray
import androidx.core.util.valueIterator
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.net.ImageUrls
import app.net.launchSafely
import app.upload.QiNiuUploader
import app.db.RecentEmojiDao
import app.remote.api.StickerApi
import app.remote.api.UploadSource
import app.util.ToastUtils
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_client_android.compoent.busevent.BusMutableLiveData
import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.model.EmojiAndSticker
import com.u17173.ark_data.model.RecentEmoji
import com.u17173.ark_data.model.Sticker
import com.u17173.ark_data.vm.IconVm
import java.util.Date
import java.util.LinkedList
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StickerViewModel(
    private val stickerService: StickerApi,
    private val uploadService: UploadSource,
    private val recentEmojiDao: RecentEmojiDao
) : BaseStateViewModel() {

    /**
     * The whole map keyed by icon, posted once loadAllStickers has finished.
     */
    val allStickers = MutableLiveData<Map<IconVm, List<EmojiAndSticker>>>()

    /**
     * Slot 0 holds a placeholder whose id is "add_favorite_sticker_id", as rebuilt in
     * reorderFavorites, so new favorites go in at index 1. After loading it is the same list
     * object as the map's favorite entry.
     */
    var favoriteStickers: MutableList<EmojiAndSticker> = arrayListOf()
        private set

    var emojis: ArrayList<Emoji> = arrayListOf()
        private set

    var stickerChangeEvent = BusMutableLiveData<ChangeItemInfo<EmojiAndSticker>>()
        private set

    /**
     * Filled in onLoadData from stickerService.getEmojis, and also updated by addRecentEmojiLocal.
     */
    var recentEmojis: LinkedList<Emoji> = LinkedList()
        private set
    /**
     * Holds at most 7 entries through recordRecentEmoji, newest first.
     */
    var recentStickers: LinkedList<EmojiAndSticker> = LinkedList()
        private set

    var uploadedStickerEvent = BusMutableLiveData<EmojiAndSticker>()
        private set

    var favoriteResult = BusMutableLiveData<Boolean>()
        private set

    //图标列表
    val icons: MutableList<IconVm> = arrayListOf()

    fun addFavorite(stickerId: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                //如果当前在收藏中则返回
                if (withContext(Dispatchers.Main) { favoriteStickers.any { it.sticker?.id == stickerId } }) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showMessage("当前表情已经被收藏啦")
                    }
                    // The item is already a favorite, so nothing is fetched and no event is sent.
                    return@withContext
                }
                try {
                    //从服务器上获取表情内容
                    val sticker = stickerService.getStickerByCode(stickerId)
                    val e = EmojiAndSticker(emoji = null, sticker = sticker)
                    withContext(Dispatchers.Main) {
                        //加入到第一个位置
                        favoriteStickers.add(1, e)
                        //发送更新事件
                        stickerChangeEvent.value = ChangeItemInfo(1, e, 0)
                        ToastUtils.showMessage("收藏表情成功")
                    }
                } catch (t: Exception) {
                    ErrorReporter.report(t)
                }
            }
        }
    }

    fun refreshIconPositions() {
        // Rewrites postion to the current index, so the sortBy in loadAllStickers keeps the order
        // shown now.
        launchSafely(this, Dispatchers.Default, {
            icons.forEachIndexed { index, iconVm ->
                iconVm.postion = index
            }
        })
    }

    /**
     * 移除收藏
     */
    fun removeFavorites(checkedStickers: SparseArray<EmojiAndSticker>) {

        launchSafely(this, Dispatchers.IO, {
            val ids = arrayListOf<Int>()
            checkedStickers.valueIterator().forEach {
                // A missing or non-numeric sticker id becomes -1 in the request.
                ids.add(it.sticker?.id?.toIntOrNull() ?: -1)
            }
            val result = stickerService.removeStickerSets(ids)
            if (result) {
                withContext(Dispatchers.Main) {
                    for (i in 0 until checkedStickers.size()) {
                        //移除已经收藏的表情
                        favoriteStickers.remove(checkedStickers.valueAt(i))
                    }
                }
            }
            // Posted whether or not the server call succeeded; the second block posts false when
            // the call throws.
            favoriteResult.postValue(result)
        }, {
            favoriteResult.postValue(false)
        })
    }

    /**
     * 收藏列表排序
     */
    fun reorderFavorites(selectedStickers: SparseArray<EmojiAndSticker>) {
        launchSafely(this, Dispatchers.IO, {
            //先把老的列表dump下来
            val favs = withContext(Dispatchers.Main) { LinkedList(favoriteStickers) }
            //然后把所有的选中的表情放到列表第一个位置
            for (i in 0 until selectedStickers.size()) {
                val sticker = selectedStickers.valueAt(i)
                //先移除
                favs.removeAt(selectedStickers.keyAt(i))
                //然后加入到表情栏
                favs.add(1, sticker)
            }
            //然后同步到服务器上
            //提交
            //再获取一遍表情数据，都跳过第一个
            val ids = favs.drop(1).map {
                // toInt throws on a non-numeric id, and that ends in favoriteResult being false.
                it.sticker?.id?.toInt() ?: -1
            }
            val stickers = stickerService.getStickersByIds(ids).map {
                EmojiAndSticker(emoji = null, sticker = it)
            }

            //然后再重新更新列表
            withContext(Dispatchers.Main) {
                favoriteStickers.apply {
                    clear()
                    // Puts back the slot-0 placeholder that drop(1) left out of the request.
                    add(EmojiAndSticker(emoji = null, sticker = Sticker(id = "add_favorite_sticker_id")))
                    addAll(stickers)
                }
            }
            favoriteResult.postValue(true)
        }, {
            favoriteResult.postValue(false)
        })
    }

    /**
     * 记录最近使用的表情
     */
    fun recordRecentEmoji(emoji: Emoji) {
        //更新列表
        if (recentStickers.any { it.emoji?.id == emoji.id })
            return

        // Keeps the list at 7: for example, with 7 entries the oldest is dropped and the new one
        // is added first.
        if (recentStickers.size == 7) {
            recentStickers.pollLast()
        }
        //更新表情栏
        val e = EmojiAndSticker(emoji = emoji, sticker = null)
        recentStickers.addFirst(e)
        //异步更新最近表情列表
        viewModelScope.launch(Dispatchers.IO) {
            // The emoji is only stored in the database when its id parses as a Long and raw and
            // enAlias are present; the in-memory list is updated in every case.
            if (emoji.id?.toLongOrNull() != null && emoji.enAlias != null && emoji.raw != null) {
                recentEmojiDao.insertRecentEmoji(
                    RecentEmoji(
                        id = emoji.id!!.toLong(),
                        raw = emoji.raw!!,
                        enAlias = emoji.enAlias!!,
                        addDate = Date(System.currentTimeMillis())
                    )
                )
            }
        }
    }

    /**
     * 记录最近使用的表情
     */
    fun addRecentEmojiLocal(emoji: Emoji) {
        //更新列表
        if (recentEmojis.any { it.id == emoji.id })
            return

        // Once the list has items, its oldest entry is dropped, so the length stays the same.
        if (recentEmojis.isNotEmpty()) {
            recentEmojis.pollLast()
        }
        //更新表情栏
        recentEmojis.addFirst(emoji)
    }

    fun uploadSticker(filePath: String?) {
        // A failure anywhere in the token, upload or sticker steps posts null to
        // uploadedStickerEvent.
        launchSafely(this, Dispatchers.IO, {
            coroutineScope {
                //获取云控制令牌
                val param = uploadService.getUploadParam()
                //上传到七牛云
                val result = QiNiuUploader.uploadImage(
                    filePath ?: "",
                    ImageUrls.getAttachmentPrefix(),
                    param.uptoken ?: ""
                )
                //生成表情
                val sticker = stickerService.getSticker(result.key)
                val e = EmojiAndSticker(emoji = null, sticker = sticker)
                uploadedStickerEvent.postValue(e)
            }
        }, {
            uploadedStickerEvent.postValue(null)
        })
    }

    suspend fun loadAllStickers(getAllEmojiAndStickerDeferred: Deferred<Map<IconVm, List<EmojiAndSticker>>>) {
        // A non-empty cached map is used first, and the deferred is only awaited when no such map
        // is cached.
        var emojisAndStickers: Map<IconVm, List<EmojiAndSticker>>? =
            CacheProvider.getInstance().globalCache.get("sticker_and_emoji") as? MutableMap<IconVm, List<EmojiAndSticker>>

        if (emojisAndStickers.isNullOrEmpty()) {
            emojisAndStickers = getAllEmojiAndStickerDeferred.await()
        }

        icons.clear()
        emojis.clear()
        emojisAndStickers.forEach { entry: Map.Entry<IconVm, List<EmojiAndSticker>> ->
            if (entry.key.id == "favorite_set_id") {
                // This cast does not copy, so later changes to favoriteStickers also show in the
                // cached map.
                favoriteStickers = entry.value as MutableList<EmojiAndSticker>
            }
            // Only icons flagged as emoji add their items to emojis; items with no emoji are
            // skipped.
            if (entry.key.emoji) {
                entry.value.forEach { es ->
                    es.emoji?.let {
                        emojis.add(it)
                    }
                }
            }
            icons.add(entry.key)
        }

        // Icons are ordered by postion, not by the map's iteration order.
        icons.sortBy { it.postion }

        allStickers.postValue(emojisAndStickers)

        // Stored so the next load can skip the server call.
        CacheProvider.getInstance().globalCache.put("sticker_and_emoji", emojisAndStickers)
    }

    override fun onLoadData() {
        viewModelScope.launch(ErrorReporter.createHandler {
            //加载错误的处理
            viewState.postValue(3)
        }) {
            withContext(Dispatchers.IO) {
                try {
                    // The three loads run at the same time; each is awaited only when its result
                    // is needed.
                    val allEmojisDeferred = async { stickerService.getEmojis() }
                    // With SupervisorJob as its parent, a failure of this request is not passed on
                    // to the enclosing scope. It only surfaces through await, which happens only
                    // when the cache is empty.
                    val getAllEmojiAndStickerDeferred = async(SupervisorJob()) { stickerService.getEmojiAndStickersByIcon() }
                    val recentEmojisDeferred = async { recentEmojiDao.getRecentEmojis() }

                    loadAllStickers(getAllEmojiAndStickerDeferred)

                    recentEmojis.clear()
                    recentEmojis.addAll(allEmojisDeferred.await())

                    recentStickers.clear()
                    recentStickers.addAll(recentEmojisDeferred.await().map {
                        it.convert()
                    })
                    // 2 is posted only after every step succeeds; any exception reports the error
                    // and posts 3.
                    viewState.postValue(2)
                } catch (t: Exception) {
                    ErrorReporter.report(t)
                    viewState.postValue(3)
                }
            }
        }
    }

    /**
     * Retrying repeats the full load, which clears and refills the recent lists.
     */
    override fun onRetry() {
        onLoadData()
    }

    override fun onStart() {
        onLoadData()
    }
}

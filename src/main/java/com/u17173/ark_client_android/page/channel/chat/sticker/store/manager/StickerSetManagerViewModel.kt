/*
 * Loads the user's sticker sets for a management screen, pins one, and sends a new order to the
 * server. onLoadData fills stickerSets from the cached set map or the API. pinSet and sortSets
 * both work on that list, so they need a finished load. pinSet, once it finds the set, and
 * sortSets, once its request returns, drop the shared sticker_and_emoji cache entry so its next
 * reader fetches fresh data.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store.manager

import androidx.lifecycle.MutableLiveData
import app.net.launchSafely
import app.remote.api.StickerApi
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.PutSortStickerSet
import com.u17173.ark_data.vm.IconVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StickerSetManagerViewModel constructor(private val stickerService: StickerApi) : BaseStateViewModel() {

    val stickerSets = MutableLiveData<MutableList<IconVm>>()
    val pinEvent = MutableLiveData<Pair<IconVm, Int>>()
    val sortFinished = MutableLiveData<Boolean>()

    override fun onLoadData() {
        // loading
        viewState.value = 1
        launchSafely(Dispatchers.IO, {
            // 先获取所有的分组信息
            val map = (CacheProvider.getInstance().globalCache.get("sticker_and_emoji")
                    as? MutableMap<IconVm, List<IconVm>>)
                    ?.takeIf { it.isNotEmpty() }
                    ?: stickerService.getEmojiAndStickersByIcon()
            val newMap = LinkedHashMap<IconVm, List<Any>>()

            // The emoji and favorite sets are left out, so they never appear in stickerSets.
            map.entries.forEach {
                if (it.key.id != "emoji_set_id" && it.key.id != "favorite_set_id") {
                    newMap[it.key] = it.value
                }
            }

            val sets = newMap.keys
            val list = sets.toMutableList()

            if (list.size > 1) {
                // Sets are ordered by their stored postion; sortBy is stable, so sets with equal
                // positions keep the map's order.
                list.sortBy { it.postion }
            }

            stickerSets.postValue(list)

            // loaded
            viewState.postValue(2)
        }, {
            // error
            viewState.postValue(3)
        })
    }

    override fun onRetry() {
        onLoadData()
    }

    fun pinSet(stickerSet: IconVm) {
        launchSafely(Dispatchers.IO, {
            stickerService.getStickerSetByName(name = stickerSet.id ?: "")

            // The set is matched by id; it is removed on the main thread, and pinEvent carries it
            // with its former index, e.g. the third row gives index 2.
            stickerSets.value?.forEachIndexed { index, iconVm ->
                if (iconVm.id == stickerSet.id) {
                    withContext(Dispatchers.Main) {
                        stickerSets.value?.removeAt(index)
                        iconVm.postion = index
                        pinEvent.value = Pair(iconVm, index)
                    }

                    // The cached set-to-stickers map is dropped, so its readers fetch it again.
                    CacheProvider.getInstance().globalCache.remove("sticker_and_emoji")
                    return@launchSafely
                }
            }
        })
    }

    fun sortSets() {
        launchSafely(Dispatchers.IO, {

            stickerSets.value?.let {
                // Only ids that parse as integers are sent, in list order: ids "12", "x", "7" send
                // [12, 7].
                val postion =
                        it.filter { icon -> icon.id?.toIntOrNull() != null }.map { icon -> icon.id!!.toInt() }
                stickerService.sortStickerSets(PutSortStickerSet(postion))
                // After the request returns, local positions restart at 2, so the first set gets 2
                // and the next gets 3.
                it.forEachIndexed { index, iconVm ->  iconVm.postion = index + 2 }
                sortFinished.postValue(true)
            }
            // The cached set-to-stickers map is dropped, so its readers fetch it again.
            CacheProvider.getInstance().globalCache.remove("sticker_and_emoji")
        },error = {
            sortFinished.postValue(false)
        })
    }
}

/*
 * Holds the sticker store's state as LiveData. onLoadData fetches every sticker set into
 * stickerSetsLiveData, and refreshStickerSet fetches one set by ID, publishes it as the selection
 * and patches the matching entry in the loaded list. notifyStickerChanged then emits that entry's
 * row index through changeLiveData, so it only finds rows after onLoadData has filled the list.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store

import androidx.lifecycle.MutableLiveData
import app.net.launchSafely as launchOn
import app.net.launchSafely
import app.remote.api.ServerApi
import app.remote.api.StickerApi
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.StickerSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StickerStoreViewModel constructor(
    private val stickerService: StickerApi,
    private val serverService: ServerApi
) : BaseStateViewModel() {

    // 表情包列表数据
    val stickerSetsLiveData: MutableLiveData<List<StickerSet>> =
        MutableLiveData<List<StickerSet>>()

    // 表情包列表数据变更事件
    val changeLiveData: MutableLiveData<ChangeItemInfo<StickerSet>> =
        MutableLiveData<ChangeItemInfo<StickerSet>>()

    // 选中表情包数据
    val selectedStickerSetLiveData: MutableLiveData<StickerSet?> =
        MutableLiveData<StickerSet?>()

    /**
     * 根据 ID 刷新表情包数据
     */
    fun refreshStickerSet(stickerId: String) {

        // On failure the selection is posted as null rather than keeping the previous set.
        launchSafely(viewModel = this,
            dispatcher = Dispatchers.IO,
            block = {

                val stickerSet = stickerService.getStickerSet(stickerId)
                selectedStickerSetLiveData.postValue(stickerSet)

                val list = stickerSetsLiveData.value
                list?.find {
                    // Copies the fetched stickers into the loaded entry with the same ID; with no
                    // loaded list or no match, nothing changes.
                    it.id == stickerSet?.id
                }?.stickers = stickerSet?.stickers

                notifyStickerChanged(true, stickerId)

            },
            error = {
                selectedStickerSetLiveData.postValue(null)
            })
    }

    /**
     * 通知 Sticker 数据变更
     */
    fun notifyStickerChanged(hasAdded: Boolean, stickerId: String) {

        launchOn(Dispatchers.Default,
            block = {

                val list = stickerSetsLiveData.value

                if (list != null) {
                    for ((i, item) in list.withIndex()) {

                        if (item.id == stickerId) {

                            // 更新通知
                            withContext(Dispatchers.Main) {
                                // Both the mutation and setValue run on Main, because
                                // LiveData.setValue must be called on the main thread.
                                item.hasAdded = hasAdded
                                // Emits the row index with a HasAddedPayload; for example, a match
                                // at position 3 gives ChangeItemInfo(3, item, payload).
                                changeLiveData.value = ChangeItemInfo(
                                    i,
                                    item,
                                    payload = StickerStoreSetViewBinder.HasAddedPayload()
                                )
                            }

                            // Stops at the first matching ID, so a duplicate later in the list is
                            // left unchanged.
                            break
                        }
                    }
                }

            })
    }

    override fun onLoadData() {

        // Set synchronously before the request; the coroutine later posts 2 for a non-empty
        // result, 4 for an empty one and 3 on error.
        viewState.value = 1

        launchSafely(viewModel = this,
            dispatcher = Dispatchers.IO,
            block = {

                // 表情包列表数据
                val stickerSets = stickerService.getStickerSets()

                if (stickerSets.isNotEmpty()) {
                    stickerSetsLiveData.postValue(stickerSets)
                    viewState.postValue(2)
                } else {
                    viewState.postValue(4)
                }

            },
            error = {
                viewState.postValue(3)
            })
    }

    /**
     * Repeats the full load, including the reset of viewState to 1.
     */
    override fun onRetry() {
        onLoadData()
    }
}

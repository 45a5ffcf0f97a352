/*
 * Loads sticker set data for the info page through StickerApi on the IO dispatcher and publishes
 * it through LiveData. onLoadData fetches the detail for the constructor's stickerId and moves
 * viewState from 1 to 2 on success or to 3 on error, and onRetry simply repeats it.
 * loadStickerSetById is a separate request that posts the fetched set, or null on error, to
 * selectedStickerSetLiveData.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store.info

import androidx.lifecycle.MutableLiveData
import app.net.launchSafely
import app.remote.api.StickerApi
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.StickerSet
import kotlinx.coroutines.Dispatchers

class StickerSetInfoViewModel(
    private val stickerId: String,
    private val stickerService: StickerApi
) : BaseStateViewModel() {

    /**
     * 表情包详细内容
     */
    val stickerSetLiveData = MutableLiveData<StickerSet>()

    /**
     * 选中的表情包
     */
    val selectedStickerSetLiveData = MutableLiveData<StickerSet>()

    /**
     * 获取表情包
     */
    fun loadStickerSetById(stickerId: String) {
        // Uses the stickerId parameter, not the constructor field, and posts null on error, so
        // observers of selectedStickerSetLiveData must handle null.
        launchSafely(this, dispatcher = Dispatchers.IO, block = {
            val stickerSet = stickerService.getStickerSet(stickerId)
            selectedStickerSetLiveData.postValue(stickerSet)
        }, error = {
            selectedStickerSetLiveData.postValue(null)
        })
    }

    override fun onLoadData() {
        // Set synchronously before the coroutine starts; the updates inside the coroutine use
        // postValue because they run on the IO dispatcher.
        viewState.value = 1

        launchSafely(this, dispatcher = Dispatchers.IO, block = {
            val stickerSet = stickerService.getStickerSetDetail(stickerId)
            stickerSetLiveData.postValue(stickerSet)
            viewState.postValue(2)
        }, error = {
            viewState.postValue(3)
        })
    }

    override fun onRetry() {
        onLoadData()
    }

}

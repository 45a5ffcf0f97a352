/*
 * Deletes one channel, identified by the id the factory passes in, and reports the result through
 * deleteSuccess, which the activity observes.
 */
package com.u17173.ark_client_android.page.channel.chat.info

import app.net.launchSafely
import app.remote.api.ChannelApi
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_client_android.compoent.busevent.BusMutableLiveData
import h.b.z0

class ChannelInfoViewModel(
        private val channelId: String,
        private val serverService: ServerApi,
        private val channelService: ChannelApi) : BaseStateViewModel() {

    val deleteSuccess = BusMutableLiveData<Boolean>()
    val titleChanged = BusMutableLiveData<String>()

    override fun onLoadData() {
        // No data is fetched here, so onRetry only sets this state again.
        viewState.value = 2
    }

    override fun onRetry() {
        onLoadData()
    }

    // 删除频道
    fun deleteChannel(categoryId: String) {
        // postValue lets the result be delivered from a background thread; true is posted after
        // the delete call returns, and false comes from the failure block.
        this.launchSafely(z0.b(), {
            channelService.deleteChannel(categoryId, channelId)
            deleteSuccess.postValue(true)
        }, {
            deleteSuccess.postValue(false)
        })
    }


}

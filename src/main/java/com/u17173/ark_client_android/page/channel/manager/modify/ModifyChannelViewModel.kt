/*
 * Edits an existing channel by sending the current CreateChannelBody for one category and channel.
 * The shared server and body handling comes from BaseOperationChannelViewModel. The result arrives
 * through channelLiveData, so the UI should observe it before calling updateChannel. Factory
 * carries the constructor arguments into a ViewModelProvider.
 */
package com.u17173.ark_client_android.page.channel.manager.modify

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.net.launchSafely
import app.remote.api.ChannelApi
import app.remote.api.ServerApi
import com.u17173.ark_client_android.page.channel.manager.base.BaseOperationChannelViewModel
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.vm.ChannelVm
import kotlinx.coroutines.Dispatchers

class ModifyChannelViewModel(
    serverId: String,
    private val channelId: String,
    private val categoryId: String,
    private val serverService: ServerApi,
    private val channelService: ChannelApi,
    override val createChannelBody: CreateChannelBody
) : BaseOperationChannelViewModel(serverId, serverService, createChannelBody) {

    /**
     * Gets the returned channel when the update block completes; the second block passed to
     * launchSafely posts null instead, so observers must handle a null value.
     */
    val channelLiveData = MutableLiveData<ChannelVm?>()

    fun f(): CreateChannelBody = createChannelBody

    fun updateChannel() {
        launchSafely(
                Dispatchers.IO,
                {
                    val channel = channelService.updateChannel(categoryId, channelId, f())
                    // postValue rather than setValue, because this block runs on Dispatchers.IO,
                    // off the main thread.
                    channelLiveData.postValue(channel)
                },
                {
                    channelLiveData.postValue(null)
                }
        )
    }

    class Factory(
        private val serverId: String,
        private val channelId: String,
        private val categoryId: String,
        private val serverService: ServerApi,
        private val channelService: ChannelApi,
        private val createChannelBody: CreateChannelBody
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * The cast is unchecked because create is generic; whatever modelClass is asked for, a
         * ModifyChannelViewModel built from the stored arguments is returned.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return ModifyChannelViewModel(
                            serverId,
                            channelId,
                            categoryId,
                            serverService,
                            channelService,
                            createChannelBody
                    ) as
                    T
        }
    }
}

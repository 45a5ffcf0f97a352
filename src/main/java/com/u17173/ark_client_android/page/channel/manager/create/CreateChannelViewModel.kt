/*
 * Sends a channel-creation request for one category and publishes the result. The server id, the
 * server service and a fresh CreateChannelBody go to the base view model, which exposes the body
 * that createChannel sends. The returned channel, or null, is posted to channelLiveData, and the
 * activity observes it.
 */
package com.u17173.ark_client_android.page.channel.manager.create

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

class CreateChannelViewModel(serverId: String,
                             private val categoryId: String,
                             private val serverService: ServerApi,
                             private val channelService: ChannelApi) : BaseOperationChannelViewModel(serverId, serverService, CreateChannelBody()) {

    val channelLiveData = MutableLiveData<ChannelVm>()

    fun createChannel() {
        // The call runs on the IO dispatcher, hence postValue rather than setValue; the second
        // block posts null, which the activity reads as failure.
        launchSafely(this, Dispatchers.IO, {
            val channel = channelService.createChannel(categoryId, createChannelBody)
            // the creator may always post in and visit the new channel
            channel.canCreateMessage = true
            channel.canVisited = true
            channelLiveData.postValue(channel)
        }, {
            channelLiveData.postValue(null)
        })
    }


    class Factory(private val serverId: String,
                  private val categoryId: String,
                  private val serverService: ServerApi,
                  private val channelService: ChannelApi) : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored: every request builds a CreateChannelViewModel, and the cast to T
         * is unchecked.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return CreateChannelViewModel(serverId, categoryId, serverService, channelService) as T
        }
    }
}

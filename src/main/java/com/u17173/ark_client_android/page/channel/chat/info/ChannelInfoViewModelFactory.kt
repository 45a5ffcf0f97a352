/*
 * Creates ChannelInfoViewModel with its channel id and service objects, which ViewModelProvider
 * cannot supply by itself.
 */
package com.u17173.ark_client_android.page.channel.chat.info

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ChannelApi
import app.remote.api.ServerApi

class ChannelInfoViewModelFactory(
        private val channelId: String,
        private val serverService: ServerApi,
        private val channelService: ChannelApi
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is ignored, so this factory fits only requests for ChannelInfoViewModel.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ChannelInfoViewModel(
                channelId = channelId,
                serverService = serverService,
                channelService = channelService
        ) as T
    }
}

/*
 * Supplies ChannelViewModel instances carrying the given channel API and channel list handler,
 * which a default factory cannot pass.
 */
package com.u17173.ark_client_android.page.channel.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.callback.StringConsumer
import app.remote.api.ChannelApi

class ChannelViewModelFactory(private val channelService: ChannelApi,
                              private val channelListStateHandler: StringConsumer) :
    ViewModelProvider.NewInstanceFactory() {

    /**
     * Every requested class gets a ChannelViewModel through an unchecked cast.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T = ChannelViewModel(channelService,channelListStateHandler) as T

}

/*
 * Supplies ViewModelProvider with a ChannelMentionChannelViewModel built from the channel groups
 * given to this factory.
 */
package com.u17173.ark_client_android.page.channel.mention.channel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.u17173.ark_data.vm.ChannelGroupVm

/**
 * (channel) 提及频道 ViewModel 工厂
 *
 */
class ChannelMentionChannelViewModelFactory(private val channelGroups: List<ChannelGroupVm>) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // The requested modelClass is not checked, so whatever class is asked for, this same
        // ViewModel type is cast to T.
        return ChannelMentionChannelViewModel(channelGroups) as T
    }
}

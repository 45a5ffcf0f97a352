/*
 * Creates ChannelUserMentionViewModel from the server API, the server id and the everyone-mention
 * flag, which ChannelMentionUserActivity reads from its intent.
 */
package com.u17173.ark_client_android.page.channel.mention.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.remote.api.ServerApi

/**
 * (channel) 提及用户 ViewModel 工厂
 *
 */
class ChannelUserMentionViewModelFactory(private val serverService: ServerApi, private val serverId: String, private val hasMentionEveryone: Boolean) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored, and the cast to T is unchecked.
        return ChannelUserMentionViewModel(serverService, serverId, hasMentionEveryone) as T
    }
}

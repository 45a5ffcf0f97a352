/*
 * Builds the view model from the given API and server id. create ignores the requested class and
 * casts the result to T unchecked.
 */
package com.u17173.ark_client_android.page.channel.member

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi

class ChannelMemberViewModelFactory(
    private val serverService: ServerApi,
    private val serverId: String
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ChannelMemberViewModel(serverService, serverId) as T
    }
}

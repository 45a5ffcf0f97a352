/*
 * Builds a ServerViewModel whenever a ViewModelProvider asks for one, passing mainViewModel first,
 * then serverService and the unread store.
 */
package com.u17173.ark_client_android.page.server

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi
import app.callback.StringCallback as StringListener
import app.unread.ChannelUnreadStore

class ServerViewModelFactory(
        private val serverService: ServerApi,
        private val mainViewModel: StringListener,
        private val channelUnreadMessageHandler: ChannelUnreadStore
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // The requested modelClass is not checked, so every request to this factory gets a
        // ServerViewModel cast to T.
        return ServerViewModel(mainViewModel, serverService, channelUnreadMessageHandler) as T
    }
}

package com.u17173.ark_client_android.page.server

import androidx.lifecycle.ViewModel
import app.callback.StringCallback
import app.callback.StringConsumer
import app.remote.api.ServerApi
import app.unread.ChannelUnreadStore
import com.u17173.ark_data.vm.ServerVm

/**
 * The open server, shared by the main page and its chat pages, and the channel picked in it (accept2, from
 * ChannelViewModel.selectChannel).
 */
class ServerViewModel(
    private val mainViewModel: StringCallback,
    private val serverService: ServerApi,
    private val channelUnreadStore: ChannelUnreadStore
) : ViewModel(), StringConsumer {

    var server: ServerVm? = null

    var selectedChannelId: String = ""
        private set

    override fun accept2(str: String) {
        selectedChannelId = str
    }
}

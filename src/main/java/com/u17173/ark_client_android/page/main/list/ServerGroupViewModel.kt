package com.u17173.ark_client_android.page.main.list

import androidx.lifecycle.ViewModel
import app.callback.StringCallback
import app.remote.api.UserService
import app.unread.ServerUnreadStore

/**
 * The server list tab's view model, shared by the main page: the server that the link opening the app named
 * (type, serverId) and the server picked in the list (accept).
 */
class ServerGroupViewModel(
    private val userService: UserService,
    private val serverUnreadStore: ServerUnreadStore,
    val type: String,
    val serverId: String
) : ViewModel(), StringCallback {

    var selectedServerId: String = serverId
        private set

    override fun accept(str: String) {
        selectedServerId = str
    }
}

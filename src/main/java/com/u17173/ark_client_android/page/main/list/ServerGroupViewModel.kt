package com.u17173.ark_client_android.page.main.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callback.StringCallback
import app.net.launchSafely
import app.remote.api.UserService
import app.unread.ServerUnreadStore
import com.u17173.ark_data.vm.ServerVm
import kotlinx.coroutines.Dispatchers

/**
 * The server list tab's view model, shared by the main page: the user's servers, the server that the link opening
 * the app named (type, serverId) and the server picked in the list (accept).
 */
class ServerGroupViewModel(
    private val userService: UserService,
    private val serverUnreadStore: ServerUnreadStore,
    val type: String,
    val serverId: String
) : ViewModel(), StringCallback {

    var selectedServerId: String = serverId
        private set

    /**
     * The user's servers (GET user/servers), each time loadServers has read them.
     */
    val servers = MutableLiveData<List<ServerVm>>()

    override fun accept(str: String) {
        selectedServerId = str
    }

    fun loadServers() {
        launchSafely(Dispatchers.IO) {
            servers.postValue(userService.getServers())
        }
    }

    /**
     * Marks the server read (the server menu's mark read), then reads the list again for its unread counts.
     */
    fun markServerRead(serverId: String) {
        launchSafely(Dispatchers.IO) {
            serverUnreadStore.markRead(serverId)
            servers.postValue(userService.getServers())
        }
    }
}

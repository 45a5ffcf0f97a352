package com.u17173.ark_client_android.page.server

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.bus.EventBus
import app.chat.events.ServerIdPayload
import app.net.launchSafely
import com.u17173.ark_data.vm.ChannelGroupVm
import com.u17173.ark_data.vm.ChannelVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.callback.StringCallback
import app.callback.StringConsumer
import app.remote.api.ServerApi
import app.unread.ChannelUnreadStore
import chat.socket.SocketManager
import com.u17173.ark_data.vm.ServerVm

/**
 * The open server, shared by the main page and its chat pages, and the channel picked in it (accept2, from
 * ChannelViewModel.selectChannel).
 */
class ServerViewModel(
    private val mainViewModel: StringCallback,
    private val serverService: ServerApi,
    private val channelUnreadStore: ChannelUnreadStore
) : ViewModel(), StringConsumer, StringCallback {

    var server: ServerVm? = null

    /**
     * The open server with its permissions and channel groups, each time loadServer has read it.
     */
    val serverLiveData = MutableLiveData<ServerVm>()

    private var loadingServerId = ""

    var selectedChannelId: String = ""
        private set

    override fun accept2(str: String) {
        selectedChannelId = str
    }

    /**
     * Opens the server picked in the server list: tells the list which one it is, reads the server, the user's
     * permissions in it and its channel groups, then makes it the open server and joins its socket topic.
     */
    fun loadServer(serverId: String) {
        mainViewModel.accept(serverId)
        loadingServerId = serverId
        launchSafely(Dispatchers.IO) {
            val loaded = serverService.getServerById(serverId)
            loaded.permissions = serverService.getPermissions(serverId)
            loaded.channelGroupVm = serverService.getChannelGroupList2(serverId)
            withContext(Dispatchers.Main) {
                // a server picked after this one was asked for wins, whichever answer comes last
                if (serverId != loadingServerId) return@withContext
                server = loaded
                SocketManager.serverChannel?.joinChannel(serverId)
                serverLiveData.value = loaded
            }
        }
    }

    /**
     * Finds the channel among the open server's channel groups and hands it to block with its group and its index in
     * the group; with no open server or an unknown channel nothing is called.
     */
    suspend fun findChannelAndInvoke(channelId: String, block: (ChannelVm, ChannelGroupVm, Int) -> Unit) {
        val serverId = server?.id ?: return
        val groups = withContext(Dispatchers.IO) { serverService.getChannelGroupList2(serverId) }
        for (group in groups) {
            val index = group.items.indexOfFirst { it.id == channelId }
            if (index >= 0) {
                block(group.items[index], group, index)
                return
            }
        }
    }

    /**
     * Sets the user's nickname in the open server (the server menu's nickname entry).
     */
    fun updateServerAlias(alias: String) {
        val id = server?.id ?: return
        launchSafely(Dispatchers.IO) {
            serverService.getServerNickname(id, alias)
            server?.serverUserAlias = alias
        }
    }

    /**
     * Leaves the open server; once the backend agrees, ServerIdPayload tells the pages holding it that it is gone.
     */
    fun leaveServer() {
        val id = server?.id ?: return
        launchSafely(Dispatchers.IO) {
            serverService.leaveServer(id)
            EventBus.get(ServerIdPayload::class.java).post(ServerIdPayload(id))
        }
    }

    /**
     * The open server's channel groups as the server page lists them; the channel manager edits this very list.
     */
    val channelGroupsLiveData = MutableLiveData<MutableList<ChannelGroupVm>>()

    /**
     * A category of the open server changed (renamed in the channel manager): the group list is shown again.
     */
    override fun accept(str: String) {
        channelGroupsLiveData.postValue(channelGroupsLiveData.value)
    }
}

/*
 * Holds state for one server's management screen in two LiveData fields that the view observes.
 * Both are filled from ServerApi calls run on Dispatchers.IO through launchSafely. onStart
 * triggers the channel load, and updateServer sends edits and publishes the server the API
 * returns.
 */
package com.u17173.ark_client_android.page.server.setting.manager

import androidx.lifecycle.MutableLiveData
import app.net.launchSafely
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.ServerVm
import kotlinx.coroutines.Dispatchers

class ServerManagerViewModel(
    private val serverId: String,
    private val serverService: ServerApi
) : BaseViewModel() {

    val channelsLiveData = MutableLiveData<List<ChannelVm>?>()
    val serverLiveData = MutableLiveData<ServerVm?>()

    override fun onStart() {
        loadChannels()
    }

    fun updateServer(server: PostServer) {
        launchSafely(Dispatchers.IO, {
            // postValue rather than setValue, because this block runs off the main thread.
            serverLiveData.postValue(serverService.updateServer(serverId, server))
        }, {
            // The second block posts null, so observers of serverLiveData receive null instead of
            // a server.
            serverLiveData.postValue(null)
        })
    }

    fun loadChannels() {
        launchSafely(Dispatchers.IO, {
            // Flatten the channel groups into a single channel list
            channelsLiveData.postValue(
                serverService.getChannelGroupList2(serverId)
                    .flatMap { it.items }
                    .toList()
            )
        })
    }
}

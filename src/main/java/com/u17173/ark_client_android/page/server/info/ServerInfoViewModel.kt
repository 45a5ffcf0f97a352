/*
 * Backs a server info screen: it resolves an invite URL into invite details, loads a server
 * together with its channel groups, and accepts an invite. Requests run on the IO dispatcher
 * through launchSafely, and outcomes are posted to LiveData fields. viewState receives numeric
 * codes: 1 when onLoadData starts, 2 after a server load, 3 from failure handlers, and 4 when an
 * invite lookup returns nothing.
 */
package com.u17173.ark_client_android.page.server.info

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.net.launchSafely
import app.lanterix.MessageRenderer
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.InviteInfoVm
import com.u17173.ark_data.vm.ServerVm
import kotlinx.coroutines.Dispatchers

class ServerInfoViewModel(
    private val serverService: ServerApi,
    private val inviteUrl: String
) : BaseStateViewModel() {

    val server = MutableLiveData<ServerVm>()

    val joinResult = MutableLiveData<Boolean>()

    private val apiClient = lazy { MessageRenderer() }

    val inviteInfo = MutableLiveData<InviteInfoVm>()

    /**
     * Only whether getServerDetail throws matters, because its return value is discarded. If it
     * does not throw, joinResult gets true; if it throws, joinResult gets false.
     */
    fun acceptInvite(serverId: String, inviteCode: String) {
        launchSafely(this, Dispatchers.IO, {
            serverService.getServerDetail(serverId, inviteCode)
            joinResult.postValue(true)
        }, {
            joinResult.postValue(false)
        })
    }

    fun loadServer(serverId: String) {
        // Declared outside the lambda so the failure handler can tell whether getServerById
        // already succeeded. For example, if getChannelGroupList2 throws, the server is still
        // published without groups and the state is 2 instead of 3.
        var server: ServerVm? = null
        launchSafely(this, Dispatchers.IO, {
            server = serverService.getServerById(serverId)
            if (server != null) {
                val channelGroupVm = serverService.getChannelGroupList2(serverId)
                for (group in channelGroupVm) {
                    // Every group is marked expanded before the groups are attached to the server
                    // and posted.
                    group.expanded = true
                }
                server?.channelGroupVm = channelGroupVm
                viewState.postValue(2)
                this@ServerInfoViewModel.server.postValue(server)
            } else {
                // A null server still ends with state 2, and a null value is posted to observers.
                viewState.postValue(2)
                this@ServerInfoViewModel.server.postValue(server)
            }
        }, {
            if (server == null) {
                viewState.postValue(3)
            } else {
                this@ServerInfoViewModel.server.postValue(server)
                viewState.postValue(2)
            }
        })
    }

    override fun onLoadData() {
        viewState.value = 1
        // With an empty URL, no request is made: inviteInfo receives null and viewState stays at
        // the 1 set above.
        if(!TextUtils.isEmpty(inviteUrl)) {
            launchSafely(this, Dispatchers.IO, {
                val info = serverService.getInviteDetail(inviteUrl)
                if (info != null) {
                    inviteInfo.postValue(info)
                } else {
                    // no invite info for this url
                    viewState.postValue(4)
                }
            }, {
                viewState.postValue(3)
            })
        } else {
            inviteInfo.postValue(null)
        }
    }

    override fun onRetry() {
        onStart()
    }
}

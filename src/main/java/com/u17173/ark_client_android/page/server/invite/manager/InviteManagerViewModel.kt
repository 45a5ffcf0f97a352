/*
 * Loads a server's invite records on the IO dispatcher and publishes them, and runs a per-code
 * service call whose outcome it reports as a list position. Both calls go through launchSafely
 * with a success block and a failure block. Loading posts one view state value on success and a
 * different one on failure. The per-code call posts the given position on success and -1 on
 * failure.
 */
package com.u17173.ark_client_android.page.server.invite.manager

import androidx.lifecycle.MutableLiveData
import app.net.launchSafely
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.ServerInviteItems
import kotlinx.coroutines.Dispatchers

class InviteManagerViewModel(
    private val serverId: String,
    private val serverService: ServerApi
): BaseStateViewModel() {

    val invites: MutableLiveData<ServerInviteItems> = MutableLiveData()
    val deleteResult: MutableLiveData<Int> = MutableLiveData()

    /**
     * Retry reruns the whole load.
     */
    override fun onRetry() {
        onLoadData()
    }

    override fun onLoadData() {
        launchSafely(
            this,
            Dispatchers.IO,
            {
                val items = serverService.getInviteItems(serverId)
                invites.postValue(items)
                viewState.postValue(2)
            },
            {
                viewState.postValue(3)
            }
        )
    }

    fun deleteInvite(inviteCode: String, position: Int) {
        launchSafely(
            this,
            Dispatchers.IO,
            {
                serverService.getServerCover(inviteCode)
                deleteResult.postValue(position)
            },
            { deleteResult.postValue(-1) }
        )
    }

}

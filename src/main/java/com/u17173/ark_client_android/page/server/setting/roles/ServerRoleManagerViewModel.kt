/*
 * Holds a server's role list and runs role creation, doing both network calls on the IO
 * dispatcher. A load posts the roles as a mutable list and sets view state 2, or sets 3 on error.
 * A create posts the returned role, or null on error, to `createdRole`.
 */
package com.u17173.ark_client_android.page.server.setting.roles

import androidx.lifecycle.MutableLiveData
import app.net.launchSafely
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.Role
import kotlinx.coroutines.Dispatchers

class ServerRoleManagerViewModel(
    private val serverId: String,
    private val serverService: ServerApi
) : BaseStateViewModel() {

    val roles = MutableLiveData<MutableList<Role>>()
    val createdRole = MutableLiveData<Role>()

    fun createRole() {
        launchSafely(Dispatchers.IO, {
            val role =
                serverService.getRole(serverId, "新角色")
            // `postValue` is used because this block runs off the main thread.
            createdRole.postValue(role)
        }, {
            createdRole.postValue(null)
        })
    }


    override fun onLoadData() {
        launchSafely(Dispatchers.IO, {
            val roles = serverService.getRoles(serverId)
            // The list is copied into a mutable list because the activity adds, replaces and
            // removes entries in place.
            this@ServerRoleManagerViewModel.roles.postValue(roles.toMutableList())
            viewState.postValue(2)
        }, {
            viewState.postValue(3)
        })
    }

    override fun onRetry() {
        // A retry simply repeats the full load, including the view-state update.
        onLoadData()
    }
}

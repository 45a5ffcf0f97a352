/*
 * Ignores the requested class and always builds a `ServerRoleManagerViewModel` from the given
 * server id and API, returning it through an unchecked cast.
 */
package com.u17173.ark_client_android.page.server.setting.roles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi

class ServerRoleViewModelFactory(
    private val serverId: String,
    private val serverService: ServerApi
) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ServerRoleManagerViewModel(serverId, serverService) as T
    }
}

/*
 * Builds ServerUserManagerViewModel with a server id and ServerApi, which the default no-argument
 * factory could not supply.
 */
package com.u17173.ark_client_android.page.server.setting.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi

class ServerUserManagerViewModelFactory(
    private val serverId: String,
    private val serverService: ServerApi
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Returned whatever modelClass is requested.
        return ServerUserManagerViewModel(serverId, serverService) as T
    }
}

/*
 * Supplies the server id and API to ServerManagerViewModel, which has no no-argument constructor.
 */
package com.u17173.ark_client_android.page.server.setting.manager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi

class ServerManagerViewModelFactory(
    private val serverId: String,
    private val serverService: ServerApi
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Unchecked cast: this model is returned for any requested modelClass.
        return ServerManagerViewModel(serverId, serverService) as T
    }
}

/*
 * Builds CreateRoleViewModel instances with a server id and a ServerApi, which a no-argument
 * construction could not supply.
 */
package com.u17173.ark_client_android.page.server.setting.roles.create

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi

class CreateRoleViewModelFactory(private val serverId: String, private val serverService: ServerApi) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and the cast is unchecked.
        return CreateRoleViewModel(serverId, serverService) as T
    }
}

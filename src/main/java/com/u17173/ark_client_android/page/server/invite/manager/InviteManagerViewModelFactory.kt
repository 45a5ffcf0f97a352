/*
 * Builds InviteManagerViewModel from the server id and service it holds, so the activity can pass
 * constructor arguments through ViewModelProvider.
 */
package com.u17173.ark_client_android.page.server.invite.manager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi

class InviteManagerViewModelFactory(
    private val serverId: String,
    private val serverService: ServerApi
): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // The cast is unchecked, so this view model is returned whatever class is requested.
        return InviteManagerViewModel(serverId, serverService) as T
    }
}

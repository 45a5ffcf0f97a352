/*
 * Builds a ServerSettingViewModel from the server id and ServerApi it was given, casting it
 * unchecked to whatever ViewModel class the provider requests.
 */
package com.u17173.ark_client_android.page.server.setting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi

class ServerSettingViewModelFactory(
    private val serverId: String,
    private val serverService: ServerApi
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ServerSettingViewModel(serverId, serverService) as T
    }
}

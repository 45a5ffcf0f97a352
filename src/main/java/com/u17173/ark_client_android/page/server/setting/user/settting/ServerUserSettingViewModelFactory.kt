/*
 * Builds a ServerUserSettingViewModel from the server API, server id and initial roles it was
 * given. It ignores the requested class, so it should only be asked for that view model.
 */
package com.u17173.ark_client_android.page.server.setting.user.settting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi
import com.u17173.ark_data.model.Role

class ServerUserSettingViewModelFactory(private val serverService: ServerApi,
                                        private val serverId: String,
                                        private val roles: List<Role>) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ServerUserSettingViewModel(serverService, serverId, roles) as T
    }
}

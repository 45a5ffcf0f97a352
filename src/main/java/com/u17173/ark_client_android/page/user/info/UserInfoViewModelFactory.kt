/*
 * Builds UserInfoViewModel with the service, server id and user id it needs, because the default
 * factory can only call no-argument constructors.
 */
package com.u17173.ark_client_android.page.user.info

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ark.data.service.ServerService

class UserInfoViewModelFactory(
    private val serverService: ServerService,
    private val serverId: String,
    private val userId: String
) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return UserInfoViewModel(serverService,serverId,userId) as T
    }
}

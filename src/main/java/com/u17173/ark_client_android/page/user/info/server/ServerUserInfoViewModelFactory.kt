/*
 * Supplies the server service and the two ids that ServerUserInfoViewModel needs in its
 * constructor; create ignores modelClass and always returns that view model cast to T.
 */
package com.u17173.ark_client_android.page.user.info.server

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.ServerApi

class ServerUserInfoViewModelFactory(
    private val serverService: ServerApi,
    private val serverId: String,
    private val userId: String
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ServerUserInfoViewModel(serverService, serverId, userId) as T
    }
}

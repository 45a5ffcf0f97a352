/*
 * Gives ViewModelProvider a ServerGroupViewModel built from the user service, the unread store,
 * and the type and serverId of the opening link.
 */
package com.u17173.ark_client_android.page.main.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.UserService
import app.unread.ServerUnreadStore

class ServerGroupViewModelFactory(
    private val userService: UserService,
    private val serverUnreadStore: ServerUnreadStore,
    private val type: String,
    private val serverId: String
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is never checked, so a request for any class gets a ServerGroupViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        ServerGroupViewModel(userService, serverUnreadStore, type, serverId) as T
}

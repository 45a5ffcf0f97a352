/*
 * Builds MainViewModel instances for ViewModelProvider: create ignores the requested class and
 * returns a new MainViewModel wired with the user service and server unread-message handler the
 * factory holds.
 */
package com.u17173.ark_client_android.page.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ark.client.message.unread.handler.ServerUnreadMessageHandler
import app.ark.sdk.service.user.UserService

class MainViewModelFactory(
    private val userService: UserService,
    private val serverUnreadMessageHandler: ServerUnreadMessageHandler
) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return MainViewModel(userService, serverUnreadMessageHandler) as T
    }

}

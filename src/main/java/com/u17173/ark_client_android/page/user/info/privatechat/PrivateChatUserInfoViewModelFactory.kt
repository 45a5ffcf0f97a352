/*
 * Supplies PrivateUserInfoViewModel with its user service and user id, since the view model has no
 * no-argument constructor.
 */
package com.u17173.ark_client_android.page.user.info.privatechat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.UserService

class PrivateChatUserInfoViewModelFactory(private val userService: UserService, private val userId: String) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Builds this view model whatever modelClass asks for, so the factory only fits requests
        // for PrivateUserInfoViewModel.
        return PrivateUserInfoViewModel(userService, userId) as T
    }
}

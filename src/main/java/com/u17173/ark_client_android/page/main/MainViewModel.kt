package com.u17173.ark_client_android.page.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.UserSession
import app.net.launchSafely
import app.remote.api.UserService
import com.syvonia.scaffold.mvvm.BaseViewModel
import kotlinx.coroutines.Dispatchers

/**
 * The main page's view model: on start it reads the current user (GET user) into the session, which a start with a
 * stored token alone does not hold.
 */
class MainViewModel(private val userService: UserService) : BaseViewModel() {

    override fun onStart() {
        launchSafely(Dispatchers.IO) {
            UserSession.saveUser(userService.getCurrentUser())
        }
    }

    class Factory(private val userService: UserService) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = MainViewModel(userService) as T
    }
}

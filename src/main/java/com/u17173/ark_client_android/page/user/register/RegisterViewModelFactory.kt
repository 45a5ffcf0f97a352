/*
 * Builds RegisterViewModel with the given UserService; every requested modelClass gets a
 * RegisterViewModel, cast to T without a check.
 */
package com.u17173.ark_client_android.page.user.register

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.remote.api.UserService

class RegisterViewModelFactory(service: UserService) : ViewModelProvider.NewInstanceFactory() {
    private val mService: UserService
    init {
        this.mService = service

    }
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return RegisterViewModel(mService) as T
    }
}

/*
 * Lets ViewModelProvider build IdVerificationViewModel with a UserService argument, which the
 * default no-argument factory cannot supply.
 */
package com.u17173.ark_client_android.page.user.verification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.UserService

/**
 * @suppress
 */
class IdVerificationViewModelFactory(private val userService: UserService) :
    ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Ignores modelClass and always returns IdVerificationViewModel, hence the unchecked cast.
        return IdVerificationViewModel(userService) as T
    }
}

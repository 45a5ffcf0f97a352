/*
 * Passes both services to PersonInfoViewModel, which has no no-argument constructor for
 * NewInstanceFactory to call, and returns it cast to whatever type is requested.
 */
package com.u17173.ark_client_android.page.user.mine.person

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.remote.api.UploadSource
import app.remote.api.UserService

class PersonInfoViewModelFactory(
    private val userService: UserService,
    private val uploadService: UploadSource
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return PersonInfoViewModel(
            userService, uploadService
        ) as T
    }
}

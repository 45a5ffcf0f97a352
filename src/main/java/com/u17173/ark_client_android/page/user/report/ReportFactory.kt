/*
 * Builds ReportViewModel from the two services it is given, and returns that type whatever
 * modelClass is requested.
 */
package com.u17173.ark_client_android.page.user.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.remote.api.ServerApi
import app.remote.api.UserService

class ReportFactory(private val userService: UserService, private val serverService: ServerApi) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ReportViewModel(userService, serverService) as T
    }
}

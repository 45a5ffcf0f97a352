/*
 * Sends the registration fields to UserService, stores the returned token and user in UserSession,
 * runs StartupTask, then shows a success toast and opens the main route. The call and the storage
 * run on Dispatchers.IO.
 */
package com.u17173.ark_client_android.page.user.register

import androidx.lifecycle.viewModelScope

import com.syvonia.scaffold.mvvm.BaseViewModel

import app.navigation.page.MainRoute
import app.net.ErrorReporter
import app.data.UserSession
import app.remote.api.UserService
import app.startup.StartupTask
import app.util.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterViewModel(service: UserService) : BaseViewModel() {
    private val mService: UserService

    init {
        this.mService = service
    }

    override fun onStart() {
    }

    fun register(username: String, email: String, password_confirmation: String, password: String) {
        // The job is cancelled when the view model is cleared.
        // A failure is reported (the server's message as a toast) instead of crashing the app.
        viewModelScope.launch(ErrorReporter.createHandler()) {
            withContext(Dispatchers.IO) {
                val auth = mService.loginByPhone(username, email, password_confirmation, password)
                // The token and user are saved before StartupTask.run and navigation; if the
                // service call throws, none of the later steps run.
                UserSession.instance.saveToken(auth.token)
                UserSession.instance.saveUser(auth.user)
                StartupTask.run()
                // Toasts and navigation touch the UI, so they are switched back to the main
                // thread.
                withContext(Dispatchers.Main) {
                    ToastUtils.showMessage("注册成功")
                    MainRoute.navigate()
                }
            }
        }
    }
}

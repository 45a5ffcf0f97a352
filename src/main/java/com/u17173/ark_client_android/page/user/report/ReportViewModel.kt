/*
 * Runs report submissions on the IO dispatcher and publishes each outcome through resultLiveData,
 * which ReportActivity observes. Both submit methods follow the same path: they pass reason, type
 * and id to a service and post the Boolean it returns, or post false from the error callback.
 */
package com.u17173.ark_client_android.page.user.report

import androidx.lifecycle.MutableLiveData

import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import app.net.launchSafely
import app.remote.api.ServerApi
import app.remote.api.UserService

import kotlinx.coroutines.Dispatchers

class ReportViewModel(private val userService: UserService, private val serverService: ServerApi) : BaseStateViewModel() {

    override fun onLoadData() {

    }

    override fun onRetry() {

    }

    /**
     * postValue is used because the writes happen off the main thread.
     */
    val resultLiveData = MutableLiveData<Boolean>()

    /**
     * 提交服务器举报
     */
    fun submitServerReport(serverId: String, reason: String, type: String) {
        launchSafely(this, Dispatchers.IO, {
            val data = serverService.verifyServerAnswer(reason, type, serverId)
            resultLiveData.postValue(data)
        }, {
            // Failures post false so the activity still dismisses its loading dialog.
            resultLiveData.postValue(false)
        })
    }

    /**
     * 提交用户举报
     */
    fun submitUserReport(serverId: String, reason: String, type: String) {
        launchSafely(this, Dispatchers.IO, {
            val data = userService.checkAccountExists(reason, type, serverId)
            resultLiveData.postValue(data)
        }, {
            resultLiveData.postValue(false)
        })
    }
}

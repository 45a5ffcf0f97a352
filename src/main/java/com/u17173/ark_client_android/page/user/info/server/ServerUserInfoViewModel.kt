/*
 * Loads one member's profile inside a server: onStart calls onLoadData, which fetches through
 * launchSafely on the IO dispatcher and publishes the result in userInfo for observers.
 */
package com.u17173.ark_client_android.page.user.info.server

import androidx.lifecycle.MutableLiveData
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.ServerUserInfo
import app.net.launchSafely
import app.remote.api.ServerApi
import kotlinx.coroutines.Dispatchers

class ServerUserInfoViewModel(
    private val serverService: ServerApi,
    private val serverId: String,
    private val userId: String
) : BaseStateViewModel() {
    val userInfo = MutableLiveData<ServerUserInfo>()
    override fun onLoadData() {
        launchSafely(Dispatchers.IO) {
            val info = serverService.getServerUserInfo(serverId, userId)
            // postValue is used because this block runs on an IO thread, not the main thread.
            userInfo.postValue(info)
        }
    }

    override fun onStart() {
        onLoadData()
    }


    override fun onRetry() {
    }

}

/*
 * Loads one user's server profile on an IO coroutine when started. It sets viewState to 1 before
 * the request and publishes the result through serverUserInfo, then moves viewState to 2 on
 * success or to 3 on failure.
 */
package com.u17173.ark_client_android.page.user.info.privatechat

import androidx.lifecycle.MutableLiveData
import app.net.launchSafely
import app.remote.api.UserService
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.u17173.ark_data.model.ServerUserInfo
import kotlinx.coroutines.Dispatchers

/**
 * 私聊用户详情 ViewModel
 */
class PrivateUserInfoViewModel(private val userService: UserService, private val userId: String) : BaseStateViewModel() {

    val serverUserInfo = MutableLiveData<ServerUserInfo>()

    override fun onStart() {
        onLoadData()
    }

    override fun onLoadData() {
        // Setting value directly needs the main thread, so only this first state is set that way;
        // inside the IO block the updates go through postValue.
        viewState.value = 1
        launchSafely(Dispatchers.IO, {
            val result = userService.getServerUserInfo(userId)
            serverUserInfo.postValue(result)
            viewState.postValue(2)
        }, {
            viewState.postValue(3)
        })
    }

    override fun onRetry() {
    }
}

/*
 * Submits real-name data through UserService off the main thread and publishes the outcome on
 * verifyResult for the screen to observe.
 */
package com.u17173.ark_client_android.page.user.verification

import androidx.lifecycle.MutableLiveData
import app.net.launchSafely
import app.remote.api.UserService
import com.syvonia.scaffold.mvvm.BaseViewModel
import kotlinx.coroutines.Dispatchers

/**
 * @suppress
 * 实名认证。
 */
class IdVerificationViewModel(private val userService: UserService) : BaseViewModel() {
    /**
     * 验证结果。
     */
    val verifyResult = MutableLiveData<Boolean>()

    override fun onStart() {
    }

    /**
     * 提交实名信息。
     */
    fun submitRealName(realName: String, cardNumber: String) {
        launchSafely(Dispatchers.IO, {
            userService.registerUser(realName, cardNumber)
            // Reached only if registerUser returns without throwing. postValue is used because
            // this block is launched on the IO dispatcher, not the main thread.
            verifyResult.postValue(true)
        }, {
            verifyResult.postValue(false)
        })
    }
}

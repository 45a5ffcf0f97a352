/*
 * Handles the network side of login: login calls loginByThirdParty on IO, stores the token and
 * user in UserSession, runs StartupTask and then posts the LoginUser that the activity routes on;
 * sendVerifyCode requests a code and shows a toast with the outcome.
 */
package com.u17173.ark_client_android.page.user.login

import androidx.lifecycle.MutableLiveData
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.model.LoginUser
import app.data.UserSession
import app.net.launchSafely
import app.remote.api.UserService
import app.startup.StartupTask
import app.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginViewModel(private val service: UserService) : BaseViewModel() {

    val loginUserLiveData: MutableLiveData<LoginUser> = MutableLiveData()

    fun login(phone: String, verifyCode: String, code: String) {
        launchSafely(Dispatchers.IO) {
            val user = service.loginByThirdParty(phone, verifyCode, code)
            UserSession.run {
                saveToken(user.token)
                saveUser(user.user)
            }
            // Runs after the session is saved and before the post, so the token is stored before
            // the activity navigates away.
            StartupTask.run()
            loginUserLiveData.postValue(user)
        }
    }

    fun sendVerifyCode(phone: String, code: String) {
        launchSafely(Dispatchers.IO) {
            val result = service.sendVerifyCode(phone, code)
            // The toast is shown on Main, not on the IO thread that made the request.
            withContext(Dispatchers.Main) {
                // 发送验证码失败
                if (!result.success) {
                    ToastUtils.showMessage("发送验证码失败")
                } else {
                    ToastUtils.showMessage("发送验证码成功")
                }
            }
        }
    }

    override fun onStart() {

    }
}

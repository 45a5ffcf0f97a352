/*
 * Signs in with an email and password. The login button checks that both fields are non-empty;
 * login then sends the request on the IO dispatcher within the activity's lifecycle scope and
 * stores the returned token and user. After running StartupTask, it returns to the main thread,
 * opens the main page or the nickname guide, and closes itself. Without a view model, the page
 * holds no state beyond its views.
 */
package com.u17173.ark_client_android.page.user.login

import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import app.data.ServiceHub
import app.data.UserSession
import app.navigation.page.GuideNicknameRoute
import app.navigation.page.MainRoute
import app.net.ErrorReporter
import app.startup.StartupTask
import app.util.ToastUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_client_android.R
import kotlinx.android.synthetic.main.user_activity_email_login.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 邮箱密码登录页: the account is stored as the phone login stores it, then the same next page opens.
 */
@Route(path = "/page/user/email/login")
class EmailLoginActivity : BaseActivity<BaseViewModel>() {

    override fun getViewModel(): BaseViewModel? = null

    override fun getLayoutId(): Int = R.layout.user_activity_email_login

    override fun initView() {
        toolbarTitle.text = ""
    }

    override fun registerEvent() {
        toolbarLeftIcon.setOnClickListener { finish() }
        btLogin.setOnClickListener {
            val email = etEmail.text.toString()
            val password = etPassword.text.toString()
            // Only a truly empty field is refused here, since neither value is trimmed.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                ToastUtils.showMessage("请输入邮箱和密码")
                return@setOnClickListener
            }
            login(email, password)
        }
    }

    private fun login(email: String, password: String) {
        // lifecycleScope cancels this work if the activity is destroyed before it completes.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val loginUser = ServiceHub.instanceHolder.userRepository.loginByPassword(email, password)
                // Each step after the request runs only if the one before returns, so a throw from
                // saving, StartupTask or the request skips navigation and lands in the catch.
                UserSession.saveToken(loginUser.token)
                UserSession.saveUser(loginUser.user)
                StartupTask.run()
                // Navigation and finish touch the activity, so they run on the main thread.
                withContext(Dispatchers.Main) {
                    if (loginUser.user.hasUpdatedProfile) {
                        MainRoute.navigate(true)
                    } else {
                        GuideNicknameRoute.navigate()
                    }
                    // finish follows either route, so going back from the next page does not
                    // return to this form.
                    finish()
                }
            } catch (e: Exception) {
                // A failure is only reported; the page stays open with the entered values, so the
                // user can try again.
                ErrorReporter.report(e)
            }
        }
    }

    override fun observerData() {
    }

    override fun observerEvent() {
    }

    override fun unregisterEvent() {
    }
}

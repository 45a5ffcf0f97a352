/*
 * Shows the splash layout, logs an app_open event, waits one second, runs StartupTask on the main
 * thread and then routes exactly once. Without a stored token it opens the start guide on first
 * entry or the verify-code page after that. With a token it opens the main page with the invite
 * code taken from the launch URI. The activity finishes itself after routing.
 */
package com.u17173.ark_client_android.page.splash

import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import app.data.UserSession
import app.navigation.page.MainRoute
import app.navigation.page.StartGuideRoute
import app.navigation.page.VerifyCodeRoute
import app.net.Analytics
import app.startup.StartupTask
import app.util.DebugLog
import app.util.PlatformSettings
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_client_android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity<BaseViewModel>() {

    /**
     * Evaluated on first read of inviteCode, which happens in openWithInviteCode. It yields an
     * empty string when the intent has no data URI or the URI has no inviteCode query parameter.
     */
    private val inviteCodeLazy = lazy {
        intent?.data?.getQueryParameter("inviteCode") ?: ""
    }

    override fun getViewModel(): BaseViewModel? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }


    override fun initView() {
        Analytics.trackEvent("app_open")

        // lifecycleScope cancels this coroutine if the activity is destroyed during the delay, so
        // neither startup work nor navigation runs in that case.
        lifecycleScope.launch {
            delay(1000)
            withContext(Dispatchers.Main) {
                try {
                    StartupTask.run()
                } catch (e: Exception) {
                    // Failures are ignored; the launch flow continues either way
                } finally {
                    continueLaunch()
                }
            }
        }

    }

    private fun continueLaunch() {
        if (isTokenMissing()) {
            navigateToHome()
        } else {
            openWithInviteCode()
        }
    }

    private fun isTokenMissing() = TextUtils.isEmpty(UserSession.instance.getToken())

    private fun navigateToHome() {
        // On first launch the flag is absent, so the guide opens. It is set to true right after,
        // so every later tokenless launch goes to verify code.
        if (!PlatformSettings.getInstance().getBoolean("already_enter_app")) {
            StartGuideRoute.navigate(this)
        } else {
            VerifyCodeRoute.navigateFromActivity(this)
        }
        PlatformSettings.getInstance().putBoolean("already_enter_app", true)
        // Finishing removes the splash from the back stack, so back from the next page does not
        // return here.
        finish()
    }

    private fun openWithInviteCode() {
        DebugLog.d("SplashActivity", inviteCode + "---" + intent?.dataString)
        val openWithInviteCode = inviteCode
        // An empty string is passed through when the launch URI carried no invite code.
        MainRoute.navigateFromActivity(this, true, openWithInviteCode)
        finish()
    }


    private val inviteCode by inviteCodeLazy

    override fun observerData() {
    }

    override fun observerEvent() {
    }

    override fun registerEvent() {
    }

    override fun unregisterEvent() {
    }

}

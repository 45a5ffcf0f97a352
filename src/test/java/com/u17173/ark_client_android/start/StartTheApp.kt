package com.u17173.ark_client_android.start

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.data.UserSession
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.splash.SplashActivity
import com.u17173.ark_client_android.start.AppUnderTest.idleFor
import com.u17173.ark_client_android.start.AppUnderTest.nextPage
import com.u17173.ark_client_android.start.AppUnderTest.open
import com.u17173.ark_client_android.start.AppUnderTest.server
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Starts the app (App, then the launcher page SplashActivity) against the stand-in backend and goes through its first
 * pages as a new user does, printing each page it reaches: the intro guide, the phone page, the SMS code page (with
 * the code the backend "sent"), the onboarding pages (nickname, then skipping avatar and profile) and the main page.
 * README "Start the app":
 * `mvn -B test -Dtest=StartTheApp`. Left out of the normal test run (StartJobsTest checks the same jobs).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartTheApp {

    private fun reached(page: Activity) {
        val title = page.findViewById<TextView?>(R.id.toolbarTitle)?.text?.takeIf { it.isNotEmpty() }
        println("[start] ${page.javaClass.simpleName}" + (title?.let { " \"$it\"" } ?: ""))
    }

    @Test
    fun start() {
        val app = AppUnderTest.start()
        println("[start] ${app.javaClass.name} against the stand-in backend at ${server.url()}")
        UserSession.clearToken()

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        reached(splash)
        idleFor(1000)

        val guide = open<Activity>(nextPage())
        reached(guide)
        guide.findViewById<View>(R.id.btEnter).performClick()

        val verify = open<Activity>(nextPage())
        reached(verify)
        val phone = "13912345678"
        verify.findViewById<EditText>(R.id.etPhone).setText(phone)
        verify.findViewById<CheckBox>(R.id.cbAgree).isChecked = true
        verify.findViewById<View>(R.id.btSendVerifyCode).performClick()

        val login = open<Activity>(nextPage())
        reached(login)
        val code = server.lastVerifyCode(phone)
        println("[start] SMS code for $phone: $code")
        login.findViewById<EditText>(R.id.etVerifyCode).setText(code)
        login.findViewById<View>(R.id.btLogin).performClick()

        val nickname = open<Activity>(nextPage())
        reached(nickname)
        println("[start] logged in, token ${UserSession.getToken().take(8)}…, user ${UserSession.getUserId()}")
        nickname.findViewById<EditText>(R.id.etNickname).setText("Ann")
        nickname.findViewById<View>(R.id.btNextStep).performClick()

        val avatar = open<Activity>(nextPage())
        reached(avatar)
        avatar.findViewById<View>(R.id.tvJumpOver).performClick()

        val profile = open<Activity>(nextPage())
        reached(profile)
        profile.findViewById<View>(R.id.tvJumpOver).performClick()

        reached(open<Activity>(nextPage()))
    }
}

/*
 * Drives App's start and account flows through its pages under Robolectric against the shared
 * backend: splash routing, email registration and login, phone-code login, the verify-code page's
 * input checks and the three-step onboarding. Before each test, setUp points the app at the
 * backend and clears the session and the first-run flag. Pages never start each other here: a
 * click records an intent, nextPage waits for it on the main looper, and open builds the named
 * activity from it, so steps must run in that order. Results on the server side are checked
 * through the backend or the user repository.
 */
package com.u17173.ark_client_android.start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.data.ServiceHub
import app.data.UserSession
import app.session.LogoutHelper
import app.util.PlatformSettings
import chat.socket.SocketManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_client_android.page.splash.SplashActivity
import com.u17173.ark_client_android.page.user.guide.StartGuideActivity
import com.u17173.ark_client_android.page.user.guide.avatar.AvatarGuideActivity
import com.u17173.ark_client_android.page.user.guide.nickname.NicknameGuideActivity
import com.u17173.ark_client_android.page.user.guide.other.OtherInfoGuideActivity
import com.u17173.ark_client_android.page.user.login.EmailLoginActivity
import com.u17173.ark_client_android.page.user.login.LoginActivity
import com.u17173.ark_client_android.page.user.register.RegisterActivity
import com.u17173.ark_client_android.page.user.verifycode.VerifyCodeActivity
import com.u17173.ark_client_android.start.AppUnderTest.idleFor
import com.u17173.ark_client_android.start.AppUnderTest.login
import com.u17173.ark_client_android.start.AppUnderTest.nextPage
import com.u17173.ark_client_android.start.AppUnderTest.open
import com.u17173.ark_client_android.start.AppUnderTest.server
import com.u17173.ark_client_android.start.AppUnderTest.waitFor
import com.u17173.ark_data.model.UpdateUserInfo
import kotlinx.coroutines.runBlocking
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The app's start and account jobs, from App and its pages against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartJobsTest {

    /**
     * The application is kept so that shadowOf(app) can show which pages were started.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        // This must run before anything reads the application, because the app reads its addresses
        // only once, at creation.
        app = AppUnderTest.start()
        // a fresh install: no session, never entered (the settings object outlives one test's application)
        UserSession.clearToken()
        UserSession.clearUser()
        PlatformSettings.getInstance().putBoolean("already_enter_app", false)
    }

    /**
     * For example, phone(1) gives "13800000001". Each test passes a different n, so each one gets
     * its own account on the backend, which every test shares.
     */
    private fun phone(n: Int) = "1380000%04d".format(n)

    @Test
    fun firstRunShowsTheIntroGuideAfterOneSecond() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        // At 900 ms the splash's one-second wait has not yet run out, so no page may have started.
        idleFor(900)
        assertNull(shadowOf(app).nextStartedActivity)
        // Another 200 ms takes the clock to 1100 ms, past the wait.
        idleFor(200)

        assertEquals(StartGuideActivity::class.java.name, nextPage().component!!.className)
        assertTrue(splash.isFinishing)
        // The splash records the flag when it routes to the guide, which is why setUp resets it
        // before every test.
        assertTrue(PlatformSettings.getInstance().getBoolean("already_enter_app"))
    }

    @Test
    fun laterRunsShowTheVerifyCodePage() {
        // With the flag set, the splash skips the intro guide.
        PlatformSettings.getInstance().putBoolean("already_enter_app", true)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleFor(1000)

        assertEquals(VerifyCodeActivity::class.java.name, nextPage().component!!.className)
    }

    @Test
    fun aStoredTokenOpensTheMainPageWithTheLinksInviteCode() {
        UserSession.saveToken(login(phone(1)))
        // The link's inviteCode query value should come through as the main page's
        // invite_code_params extra.
        val launch = Intent(app, SplashActivity::class.java).setData(Uri.parse("ark://open?inviteCode=abc123"))

        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        idleFor(1000)
        val main = nextPage()

        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("is_load_data_params", false))
        assertEquals("abc123", main.getStringExtra("invite_code_params"))
        // the main page opens on its first tab, and reads the current user into the session
        val page = open<MainActivity>(main)
        assertEquals(R.id.mainMenuChat, page.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bnvMain).selectedItemId)
        // The current user is fetched in the background and posted to the main looper, so the test
        // polls instead of asserting at once.
        waitFor("the current user") { UserSession.getUserId() != null }
        // and no toast: the UMeng SDKs' versions fit together
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun registerWithAnEmailThenLogInWithItOnTheEmailPage() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // All four registration fields are filled, with the two passwords matching.
        for ((id, text) in listOf(R.id.etUser to "Lea", R.id.etEmail to "lea@example.com", R.id.etPassword to "abc12345", R.id.etSurePassword to "abc12345")) {
            register.findViewById<EditText>(id).setText(text)
        }
        register.findViewById<View>(R.id.btSure).performClick()
        assertEquals(MainActivity::class.java.name, nextPage().component!!.className)
        // Logging out ends the registered session so that the email login starts signed out.
        LogoutHelper.logout()

        Robolectric.buildActivity(VerifyCodeActivity::class.java).setup().get().findViewById<View>(R.id.emailLogin).performClick()
        val login = open<EmailLoginActivity>(nextPage())
        login.findViewById<EditText>(R.id.etEmail).setText("lea@example.com")
        // This password is one character short of the registered "abc12345", so the backend
        // refuses it and the page shows the error toast, which is posted asynchronously.
        login.findViewById<EditText>(R.id.etPassword).setText("abc1234")
        login.findViewById<View>(R.id.btLogin).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "发生了奇怪的错误：账号或密码错误" }
        login.findViewById<EditText>(R.id.etPassword).setText("abc12345")
        login.findViewById<View>(R.id.btLogin).performClick()
        // An account that has only just registered has no profile yet, so login opens the nickname
        // step.
        assertEquals(NicknameGuideActivity::class.java.name, nextPage().component!!.className)
        assertTrue(UserSession.getToken().isNotEmpty())
    }

    @Test
    fun phoneAndCodeLogInAndOpenOnboardingOrMainByProfile() {
        val phone = phone(2)
        // Disconnecting first means the later socket wait proves that this login connected it, not
        // an earlier test.
        SocketManager.disconnect()
        // a new user: registered, to the nickname step, with the real-time socket connected
        assertEquals(NicknameGuideActivity::class.java.name, logInOnThePages(phone).component!!.className)
        val token = UserSession.getToken()
        assertTrue(token.isNotEmpty())
        assertNotNull(UserSession.getUserId())
        waitFor("the real-time socket") { SocketManager.socket?.isConnected == true }

        // a user with a profile: to the main page
        runBlocking { ServiceHub.instance.userRepository.updateUserInfo(UpdateUserInfo(username = "Ann")) }
        UserSession.clearToken()
        val main = logInOnThePages(phone)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("is_load_data_params", false))
        assertTrue(UserSession.getToken().isNotEmpty())
    }

    /** VerifyCode page (terms ticked, phone, send) → Login page (the SMS code, log in): the page that opens next. */
    private fun logInOnThePages(phone: String): Intent {
        val verify = Robolectric.buildActivity(VerifyCodeActivity::class.java).setup().get()
        verify.findViewById<CheckBox>(R.id.cbAgree).isChecked = true
        verify.findViewById<EditText>(R.id.etPhone).setText(phone)
        verify.findViewById<View>(R.id.btSendVerifyCode).performClick()
        val loginPage = nextPage()
        assertEquals(LoginActivity::class.java.name, loginPage.component!!.className)
        assertEquals(phone, loginPage.getStringExtra("phone_params"))

        val login = open<LoginActivity>(loginPage)
        // lastVerifyCode reads the code the backend issued for this phone, in place of an SMS.
        login.findViewById<EditText>(R.id.etVerifyCode).setText(server.lastVerifyCode(phone))
        login.findViewById<View>(R.id.btLogin).performClick()
        return nextPage()
    }

    @Test
    fun anEmptyPhoneOrUntickedTermsShowTheHintAndSendNothing() {
        val phone = phone(3)
        val verify = Robolectric.buildActivity(VerifyCodeActivity::class.java).setup().get()
        val send = verify.findViewById<View>(R.id.btSendVerifyCode)

        // The phone is filled but the terms box is left unticked, so send must show the agreement
        // hint.
        verify.findViewById<EditText>(R.id.etPhone).setText(phone)
        send.performClick()
        assertEquals("请阅读并勾选服务协议和隐私协议", ShadowToast.getTextOfLatestToast())

        verify.findViewById<CheckBox>(R.id.cbAgree).isChecked = true
        verify.findViewById<EditText>(R.id.etPhone).setText("")
        // An empty phone disables the button. performClick still runs the listener, though, so the
        // page's own check must show the phone hint.
        assertFalse(send.isEnabled)
        send.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())

        // The sleep and idle give any background send time to reach the backend and post back
        // before the test checks that nothing happened.
        Thread.sleep(300)
        idleFor(100)
        assertNull(server.lastVerifyCode(phone))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun onboardingStoresNicknameAvatarAndGenderOnTheServer() {
        UserSession.saveToken(login(phone(4)))

        val nickname = Robolectric.buildActivity(NicknameGuideActivity::class.java).setup().get()
        nickname.findViewById<EditText>(R.id.etNickname).setText("Bea")
        nickname.findViewById<View>(R.id.btNextStep).performClick()
        val avatarPage = nextPage()
        assertEquals(AvatarGuideActivity::class.java.name, avatarPage.component!!.className)

        // The gallery hands back the picked, cropped picture, which the page uploads to the upload host.
        val avatar = open<AvatarGuideActivity>(avatarPage)
        // The permissions are granted before the click so that the page can start the picker
        // straight away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        avatar.findViewById<View>(R.id.ivAvatar).performClick()
        // A small file in cacheDir acts as the cropped picture; only its path is handed back, as
        // cutPath.
        val picked = File(app.cacheDir, "avatar.png").apply {
            writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
        }
        // The picker request the page started is answered with RESULT_OK and PictureSelector's
        // result extras, so the page's result handling runs as after a real pick.
        val gallery = shadowOf(avatar).nextStartedActivityForResult.intent
        shadowOf(avatar).receiveResult(gallery, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { cutPath = picked.path })))
        // updateKey is set only once the upload finishes, and it is the key under which the
        // backend stored the file.
        waitFor("the upload") { avatar.mViewModel!!.updateKey.value != null }
        val key = avatar.mViewModel!!.updateKey.value!!
        assertNotNull(server.uploaded(key))
        assertTrue(avatar.findViewById<View>(R.id.btNextStep).isEnabled)
        avatar.findViewById<View>(R.id.btNextStep).performClick()
        val otherPage = nextPage()
        assertEquals(OtherInfoGuideActivity::class.java.name, otherPage.component!!.className)
        // The nickname and the avatar key travel as extras to the last step, which sends them
        // together.
        assertEquals("Bea", otherPage.getStringExtra("nickname_params"))
        assertEquals(key, otherPage.getStringExtra("avatar_params"))

        val other = open<OtherInfoGuideActivity>(otherPage)
        other.findViewById<View>(R.id.etGender).performClick()
        // This lets the gender chooser's dialog come up before its rows are searched.
        idleFor(100)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "男")
        other.findViewById<EditText>(R.id.etSummary).setText("hello")
        other.findViewById<View>(R.id.btCompleted).performClick()
        assertEquals(MainActivity::class.java.name, nextPage().component!!.className)

        // The first read gives user a value. The loop then re-reads until the server shows the
        // submitted username, because the update may still be in flight.
        var user = runBlocking { ServiceHub.instance.userRepository.getCurrentUser() }
        waitFor("the profile update") {
            user = runBlocking { ServiceHub.instance.userRepository.getCurrentUser() }
            user.username == "Bea"
        }
        assertEquals("male", user.gender)
        // The stored avatar is the CDN address plus the upload key, joined with no separator.
        assertEquals(server.cdnUrl + key, user.avatar)
        assertTrue(user.hasUpdatedProfile)
    }

    /** Clicks the view showing text, or its nearest clickable parent (a bottom sheet's row). */
    private fun clickText(root: View, text: String) {
        // A depth-first search returns the first TextView whose whole text equals text.
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        var target: View? = find(root) ?: throw AssertionError("no \"$text\" shown")
        // The search climbs to the first ancestor with a click listener. If none has one, target
        // becomes null and the !! fails the test.
        while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
        target!!.performClick()
        // This runs the work that the click posted to the main looper.
        idleFor(100)
    }
}

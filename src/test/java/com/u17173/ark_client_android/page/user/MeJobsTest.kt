/*
 * Covers the Me tab, profile editing, settings, logout, account deletion and the about page. It
 * also covers how the app reacts to real-name, banned, expired-token and captcha answers. Tests
 * reach the pages through meTab, which builds MainActivity and selects the Me tab. Each next page
 * is opened from the intent nextPage returns. Dialogs are driven through
 * ShadowDialog.getLatestDialog, and their btNegative button is what each test presses to confirm.
 * State is checked both on screen and through the user repository, using runBlocking.
 */
package com.u17173.ark_client_android.page.user

import android.app.Activity
import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.data.ServiceHub
import app.data.UserSession
import app.net.ErrorReporter
import chat.socket.SocketManager
import com.u17173.ark_client_android.util.GtUtils
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostServer
import org.json.JSONObject
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.ScreenTestSupport.descendants
import com.u17173.ark_client_android.page.ScreenTestSupport.pickSheetItem
import com.u17173.ark_client_android.page.ScreenTestSupport.row
import com.u17173.ark_client_android.page.ScreenTestSupport.waitFor
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_client_android.page.server.create.CreateServerActivity
import com.u17173.ark_client_android.page.user.mine.MineFragment
import com.u17173.ark_client_android.page.user.mine.person.PersonInfoActivity
import com.u17173.ark_client_android.page.user.setting.UserSettingActivity
import com.u17173.ark_client_android.page.user.setting.about.AboutActivity
import com.u17173.ark_client_android.page.user.setting.account.UserAccountActivity
import com.u17173.ark_client_android.page.user.setting.account.logout.LogoutActivity
import com.u17173.ark_client_android.page.user.verification.IdVerificationActivity
import com.u17173.ark_client_android.page.user.verifycode.VerifyCodeActivity
import com.u17173.ark_client_android.start.AppUnderTest.idleFor
import com.u17173.ark_client_android.start.AppUnderTest.nextPage
import com.u17173.ark_client_android.start.AppUnderTest.open
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The Me tab, the profile, settings and logout, and the real-name check and session ends that error answers lead to
 * from MainActivity with a logged-in user, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MeJobsTest {

    /**
     * A getter, so the repository is read at each use rather than once when the test object is
     * built.
     */
    private val users get() = ServiceHub.instance.userRepository

    /**
     * RuntimeEnvironment gives the running application, whose shadow records the activities it
     * starts.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun nicknameGenderAndAddressAreSavedOnTheServer() {
        ScreenTestSupport.startApp("13906000001")
        val me = meTab()
        me.findViewById<View>(R.id.rlUserInfo).performClick()
        val person = open<PersonInfoActivity>(nextPage())

        person.findViewById<View>(R.id.rlUsername).performClick()
        editDialogInput("Neo")
        person.findViewById<View>(R.id.rlGender).performClick()
        // The dialog opens after the click is processed, so the looper is idled before the latest
        // dialog is fetched.
        idleFor(100)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "女")
        // The address picker needs the country list from the view model, so the click waits until
        // it has loaded.
        waitFor("the districts") { person.mViewModel!!.countries.value != null }
        person.findViewById<View>(R.id.rlAddress).performClick()
        idleFor(100)
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // The picker is clicked one level at a time: country, then province, then city.
        listOf("中国", "广东", "深圳").forEach { clickText(picker, it) }
        // On screen, the province and city are joined by two spaces. The saved districtLabel
        // asserted below joins all three parts with single spaces.
        assertEquals("广东  深圳", person.findViewById<TextView>(R.id.tvDistrict).text.toString())
        person.findViewById<View>(R.id.toolbarBtSave).performClick()
        // The page finishes only once the save has gone through, so finishing marks the end of the
        // save.
        waitFor("the profile to be saved") { person.isFinishing }

        val user = runBlocking { users.getCurrentUser() }
        assertEquals("Neo", user.username)
        assertEquals("female", user.gender)
        assertEquals("中国 广东 深圳", user.districtLabel)
        // the Me tab shows the saved name
        waitFor("the tab's name") { me.findViewById<TextView>(R.id.tvUsername).text.toString() == "Neo" }
    }

    @Test
    fun anEmptyNicknameIsRefusedWithTheHint() {
        ScreenTestSupport.startApp("13906000002")
        // The name before the edit is kept, to show the refused edit changed nothing.
        val before = runBlocking { users.getCurrentUser() }.username
        meTab().findViewById<View>(R.id.tvPersonInfo).performClick()
        val person = open<PersonInfoActivity>(nextPage())

        person.findViewById<View>(R.id.rlUsername).performClick()
        // A name of only spaces is refused like an empty one.
        val dialog = editDialogInput("   ")

        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast())
        // The dialog stays open after the refusal, so the user can correct the name.
        assertTrue(dialog.isShowing)
        // Saving with no accepted change still finishes the page and must leave the stored name as
        // it was.
        person.findViewById<View>(R.id.toolbarBtSave).performClick()
        waitFor("the profile to be saved") { person.isFinishing }
        assertEquals(before, runBlocking { users.getCurrentUser() }.username)
    }

    @Test
    fun logoutClearsTheSessionAndOpensTheVerifyCodePage() {
        ScreenTestSupport.startApp("13906000003")
        // The socket is connected first, so the logout can be seen disconnecting it.
        SocketManager.connect(UserSession.getToken())
        waitFor("the real-time socket") { SocketManager.socket!!.isConnected }
        meTab().findViewById<View>(R.id.ivSetting).performClick()
        val setting = open<UserSettingActivity>(nextPage())

        setting.findViewById<View>(R.id.tvLogout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btNegative).performClick()

        // Logging out leaves the token as an empty string and the user as null.
        assertEquals("", UserSession.getToken())
        assertNull(UserSession.getUser())
        assertFalse(SocketManager.socket!!.isConnected)
        // The next page started is the verify code page.
        assertEquals(VerifyCodeActivity::class.java.name, nextPage().component!!.className)
        assertTrue(setting.isFinishing)
    }

    @Test
    fun clearingTheCacheShowsNothingLeft() {
        ScreenTestSupport.startApp("13906000008")
        meTab().findViewById<View>(R.id.tvSetting).performClick()
        val setting = open<UserSettingActivity>(nextPage())

        setting.findViewById<View>(R.id.tvClearCache).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btNegative).performClick()

        waitFor("the cache to be cleared") { ShadowToast.getTextOfLatestToast() == "缓存清除完毕" }
        // After clearing, the cache size reads "0B".
        assertEquals("0B", setting.findViewById<TextView>(R.id.tvCacheSize).text.toString())
    }

    @Test
    fun accountDeletionPageCopiesTheSupportEmail() {
        ScreenTestSupport.startApp("13906000009")
        meTab().findViewById<View>(R.id.tvSetting).performClick()
        open<UserSettingActivity>(nextPage()).findViewById<View>(R.id.tvAccount).performClick()
        val account = open<UserAccountActivity>(nextPage())
        account.findViewById<View>(R.id.rlLogout).performClick()
        val logout = open<LogoutActivity>(nextPage())

        logout.findViewById<View>(R.id.btCopyEmail).performClick()

        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The copied text must equal the official_email string resource.
        assertEquals(logout.getString(R.string.official_email), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("邮箱已复制", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutPageOpensTheTerms() {
        ScreenTestSupport.startApp("13906000010")
        meTab().findViewById<View>(R.id.tvSetting).performClick()
        open<UserSettingActivity>(nextPage()).findViewById<View>(R.id.tvAbout).performClick()
        val about = open<AboutActivity>(nextPage())
        assertEquals("v1.0", about.findViewById<TextView>(R.id.tvVersionName).text.toString())

        about.findViewById<View>(R.id.tvServiceProfile).performClick()

        // The terms page is opened with its address in the "url" extra.
        assertEquals("https://app.example/pages/terms", nextPage().getStringExtra("url"))
    }

    @Test
    fun realNameAnswerOpensTheCheckAndAPassedCheckLetsTheNextRequestThrough() {
        val backend = ScreenTestSupport.startApp("13906000004")
        // realNameRequired is reset in finally, so a failed assertion doesn't leave the backend
        // demanding the check.
        backend.realNameRequired = true
        try {
            val create = Robolectric.buildActivity(CreateServerActivity::class.java).setup().get()
            create.findViewById<EditText>(R.id.etServerName).setText("Verified")
            // bottomSheet is private and set only after the tags have loaded, so it is read by
            // reflection and polled.
            waitFor("the tags") { field<QMUIBottomSheet?>(create, "bottomSheet") != null }
            create.findViewById<View>(R.id.tvServerType).performClick()
            // Picks the first type in the sheet, so the form is complete enough to be sent.
            pickSheetItem(field(create, "bottomSheet")!!, 0)
            // The first create is refused with the real-name answer, which opens
            // IdVerificationActivity.
            create.findViewById<View>(R.id.toolbarCreate).performClick()

            val check = open<IdVerificationActivity>(nextPage())
            check.findViewById<EditText>(R.id.etName).setText("张三")
            check.findViewById<EditText>(R.id.etId).setText("11010519491231002X")
            check.findViewById<View>(R.id.btSummit).performClick()
            // A passed check opens MainActivity.
            assertEquals(MainActivity::class.java.name, nextPage().component!!.className)
            assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast())

            // The same create is sent again and now goes through, which the server list confirms.
            create.findViewById<View>(R.id.toolbarCreate).performClick()
            waitFor("the server to be created") { create.isFinishing }
            assertTrue(runBlocking { users.getServers() }.any { it.title == "Verified" })
        } finally {
            backend.realNameRequired = false
        }
    }

    @Test
    fun aWrongIdNumberKeepsTheCheckOpen() {
        ScreenTestSupport.startApp("13906000005")
        val check = Robolectric.buildActivity(IdVerificationActivity::class.java).setup().get()
        // With every field empty, the name is the first field checked.
        check.findViewById<View>(R.id.btSummit).performClick()
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast())

        check.findViewById<EditText>(R.id.etName).setText("张三")
        // "123" is a valid-looking name with an ID number the backend refuses.
        check.findViewById<EditText>(R.id.etId).setText("123")
        check.findViewById<View>(R.id.btSummit).performClick()
        // The result is posted before the server's reason is shown, so wait for the toast.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast().endsWith("姓名或身份证号码有误") }
        assertEquals(false, check.mViewModel!!.verifyResult.value)
        // A refused check starts no page.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aBannedUserIsLoggedOutToTheVerifyCodePage() {
        val backend = ScreenTestSupport.startApp("13906000006")
        // The ban comes before MainActivity is built, so the page's first requests already get the
        // ban answer.
        backend.ban(UserSession.getUserId()!!)

        Robolectric.buildActivity(MainActivity::class.java).setup()

        waitForPage(VerifyCodeActivity::class.java)
        assertEquals("", UserSession.getToken())
        assertNull(UserSession.getUser())
    }

    @Test
    fun anExpiredTokenEndsTheSessionAndOpensTheVerifyCodePage() {
        ScreenTestSupport.startApp("13906000007")
        // The stored token is replaced by one the backend doesn't know.
        UserSession.saveToken("expired")

        Robolectric.buildActivity(MainActivity::class.java).setup()

        waitForPage(VerifyCodeActivity::class.java)
        assertEquals("", UserSession.getToken())
        assertNull(UserSession.getUser())
    }

    @Test
    fun captchaAnswerStartsTheCaptchaAndAPassedOneLetsTheMessageThrough() {
        val backend = ScreenTestSupport.startApp("13906000011")
        val servers = ServiceHub.instance.serverRepository
        val server = runBlocking { servers.createServer(PostServer(title = "Captcha")) }
        val channelId = runBlocking { servers.getChannelGroupList2(server.id!!) }.first().items.first().id!!
        // From here on the backend asks this user for a captcha.
        backend.requireCaptcha(UserSession.getUserId()!!)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // runCatching turns a refused send into a failed Result instead of a throw. The text
        // doubles as the nonce.
        val send = { text: String ->
            runCatching { runBlocking { ServiceHub.instance.messageRepository.editMessage(channelId, PostMessage(content = text, nonce = text), null, null) } }
        }

        // the refused message is reported as the app's senders do: the captcha starts and asks for its challenge
        ErrorReporter.report(send("first").exceptionOrNull()!!)
        // api1Json is set once the captcha has fetched its challenge, and the challenge is read
        // from it.
        waitFor("the challenge") { GtUtils.geetestConfig?.api1Json != null }
        val challenge = GtUtils.geetestConfig!!.api1Json.getString("challenge")
        // the captcha service's result for the solved challenge (the service can't be reached here)
        GtUtils.geetestConfig!!.listener.onDialogResult(JSONObject().put("geetest_challenge", challenge).toString())

        // "second" is sent again until it succeeds, since the captcha result reaches the backend
        // asynchronously.
        waitFor("the message to go through") { send("second").isSuccess }
    }

    /** MainActivity opened on its Me tab, as a tap on the tab does: the tab's view. */
    private fun meTab(): View {
        // Builds MainActivity and switches to its Me tab, returning the tab's root view.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bnvMain).selectedItemId = R.id.mainMenuMine
        idleFor(100)
        // Every page started so far is discarded, so nextPage in a test sees only the pages its
        // own clicks start.
        while (shadowOf(app).nextStartedActivity != null) continue
        // The !! fails the test if the Me tab wasn't added.
        val mine = main.supportFragmentManager.findFragmentByTag(MineFragment::class.java.toString())!!
        return mine.requireView()
    }

    /** Types into the open edit dialog and commits it (its btNegative): the dialog. */
    private fun editDialogInput(text: String) = ShadowDialog.getLatestDialog().also {
        it.findViewById<EditText>(R.id.etInfo).setText(text)
        it.findViewById<View>(R.id.btNegative).performClick()
    }

    /** Waits until the app opens a page of the class, passing over the others it opens. */
    private fun waitForPage(type: Class<out Activity>) =
        waitFor("${type.simpleName} to open") { shadowOf(app).nextStartedActivity?.component?.className == type.name }

    /** Clicks the view showing text, or its nearest clickable parent (a list's row). */
    private fun clickText(root: View, text: String) {
        // The first TextView in view order whose text matches exactly is chosen. If none shows it,
        // an AssertionError names the text.
        var target: View? = descendants(root).firstOrNull { it is TextView && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" shown")
        // The walk climbs parents until one has a click listener. If none has, target ends null
        // and the !! below throws.
        while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
        target!!.performClick()
        // Gives the click's effects, such as the next picker level, time to appear.
        idleFor(100)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
}

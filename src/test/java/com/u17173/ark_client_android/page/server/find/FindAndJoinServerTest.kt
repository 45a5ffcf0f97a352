/*
 * Tests finding and joining servers with Robolectric. Each test logs a phone number in with
 * ScreenTestSupport.startApp and seeds servers through the repositories behind ServiceHub with
 * runBlocking. It then builds the activities and clicks their views. Pages the app starts are
 * taken with AppUnderTest.nextPage, opened with AppUnderTest.open, and results that arrive later
 * are polled with waitFor. The user who creates a server matters: ownersServer leaves the owner's
 * session in place, so a test calls startApp again for the joining user before it builds
 * MainActivity.
 */
package com.u17173.ark_client_android.page.server.find

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.data.ServiceHub
import app.data.UserSession
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.ScreenTestSupport.waitFor
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_client_android.page.main.list.ServerGroupFragment
import com.u17173.ark_client_android.page.server.discover.DiscoverFragment
import com.u17173.ark_client_android.page.server.find.result.FindServerResultActivity
import com.u17173.ark_client_android.page.server.info.ServerInfoActivity
import com.u17173.ark_client_android.page.server.setting.validate.preview.answer.ServerValidateAnswerActivity
import com.u17173.ark_client_android.start.AppUnderTest
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.vm.ServerVm
import com.yzq.zxinglibrary.android.CaptureActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

/**
 * Finding a server and joining it through the find, server info and validation pages, against the stand-in
 * backend, with the main page open under them.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FindAndJoinServerTest {

    /**
     * A getter, so ServiceHub.instance is read at each use rather than once when the test object
     * is built.
     */
    private val servers get() = ServiceHub.instance.serverRepository

    /** Runs the frames the pages still have scheduled, while the app is still there. */
    @After
    fun drainFrames() = AppUnderTest.idleFor(200)

    @Test
    fun searchFindsAServerByTitle() {
        // The session is started before newServer, so both servers are created under this user.
        ScreenTestSupport.startApp("13907000711")
        newServer("Blue Lagoon")
        newServer("Red Canyon")
        // setup() takes the activity through create, start and resume, so the search view exists
        // before a query is set on it.
        val find = Robolectric.buildActivity(FindServerActivity::class.java).setup().get()

        // The second argument submits the query, which leads to FindServerResultActivity. The
        // lower-case "lagoon" must still match "Blue Lagoon" and leave out "Red Canyon".
        find.findViewById<SearchView>(R.id.svInviteUrl).setQuery("lagoon", true)

        // nextPage gives the intent the search started, and open builds the results activity from
        // it.
        val results = AppUnderTest.open<FindServerResultActivity>(AppUnderTest.nextPage())
        waitFor("the results") { results.dataAdapter.items.isNotEmpty() }
        // The result items are cast to ServerVm. Exactly one title must come back, not both
        // servers.
        assertEquals(listOf("Blue Lagoon"), results.dataAdapter.items.map { (it as ServerVm).title })
    }

    @Test
    fun joiningAServerWithoutValidationAddsItToTheChatTab() {
        // The server is created under the owner's session. A null validation setting gives a
        // server with no question before joining.
        val server = ownersServer("13907000713", "Open club", null)
        // This switches the session to a second user, so the join is made by someone who isn't yet
        // a member.
        ScreenTestSupport.startApp("13907000714")
        // MainActivity is built before the join, so its chat tab is already on screen to pick up
        // the new server.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val info = serverInfo(server)

        info.findViewById<View>(R.id.btJoinOrEnterServer).performClick()

        // The info page finishing and the list growing are waited for separately, since both
        // happen after asynchronous answers. The count is 1 because this user joined nothing
        // before.
        waitFor("the info page to close") { info.isFinishing }
        waitFor("the server in the chat tab") { serverListSize(main) == 1 }
        // The join is checked on the backend as well, through the user's server list, not only on
        // screen.
        assertTrue(runBlocking { ServiceHub.instance.userRepository.getServers() }.any { it.id == server.id })
    }

    @Test
    fun joiningAServerWithAQuestionSendsTheAnswerAndJoins() {
        val server = ownersServer("13907000715", "Quiz club",
            PostServer.ValidationSetting(type = "answer", validateQuestionText = "Why join?"))
        // The first item of the first channel group is the channel that will receive the answers.
        val channelId = runBlocking { servers.getChannelGroupList2(server.id!!) }.first().items.first().id!!
        // The server needs a channel before sendChannelId can name one, so it is created first and
        // then updated. Type and question are sent again next to the channel id.
        runBlocking {
            servers.updateServer(server.id!!, PostServer(title = "Quiz club",
                validation = PostServer.ValidationSetting(type = "answer", validateQuestionText = "Why join?", sendChannelId = channelId)))
        }
        // The joiner logs in only after the owner's update, so the update runs under the owner's
        // session.
        ScreenTestSupport.startApp("13907000716")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val info = serverInfo(server)

        info.findViewById<View>(R.id.btJoinOrEnterServer).performClick()
        // With an answer validation, the join button opens the answer page instead of joining at
        // once.
        val answer = AppUnderTest.open<ServerValidateAnswerActivity>(AppUnderTest.nextPage())
        answer.findViewById<EditText>(R.id.etAnswer).setText("To play")
        answer.findViewById<View>(R.id.toolbarSave).performClick()

        waitFor("the server in the chat tab") { serverListSize(main) == 1 }
        // The channel's messages are read back, and some message must contain the typed answer.
        val messages = runBlocking { ServiceHub.instance.messageRepository.getAllMessages(channelId) }.data!!
        assertTrue(messages.any { it.content.orEmpty().contains("To play") })
    }

    @Test
    fun anUnknownInviteCodeShowsTheError() {
        ScreenTestSupport.startApp("13907000717")
        // The invite_code_params extra makes MainActivity look the code up and open the server
        // info page. "nosuchcode" was never issued by the backend.
        Robolectric.buildActivity(MainActivity::class.java,
            Intent(ScreenTestSupport.app, MainActivity::class.java).putExtra("invite_code_params", "nosuchcode")).setup()

        val info = AppUnderTest.open<ServerInfoActivity>(AppUnderTest.nextPage())

        // Only the end of the toast is compared, so text placed before the message doesn't fail
        // the check.
        waitFor("the error") { ShadowToast.getTextOfLatestToast().orEmpty().endsWith("邀请链接无效或已过期") }
        // After the failed lookup, the join button keeps its label.
        assertEquals("加入群组", info.findViewById<android.widget.TextView>(R.id.btJoinOrEnterServer).text.toString())
    }

    @Test
    fun aScannedInviteLinkOpensItsServer() {
        ScreenTestSupport.startApp("13907000718")
        // The scanning user creates the server, so that user is already a member.
        val server = newServer("Scanned")
        val code = runBlocking { servers.getInviteCode(server.id!!) }.inviteCode!!
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the bottom tab adds DiscoverFragment later, so its view is waited for before
        // it is used.
        main.findViewById<BottomNavigationView>(R.id.bnvMain).selectedItemId = R.id.mainMenuDiscover
        waitFor("the discover tab") { discoverTab(main)?.view != null }
        val discover = discoverTab(main)!!

        // Storage and camera permissions are granted to the application before the scan button is
        // pressed.
        shadowOf(ScreenTestSupport.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // This presets the text CaptureActivity returns. The link ends in the invite code that was
        // just fetched.
        CaptureActivity.scannedText = "https://app.example/invite/$code"
        discover.requireView().findViewById<View>(R.id.ivScanQrCode).performClick()
        // The scan is started for a result. The test builds that CaptureActivity itself and passes
        // its result code and intent back to MainActivity, which takes the system's place in this
        // step.
        val scan = shadowOf(main).nextStartedActivityForResult
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, scan.intent).setup().get()
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)

        val info = AppUnderTest.open<ServerInfoActivity>(AppUnderTest.nextPage())
        waitFor("the server") { info.findViewById<android.widget.TextView>(R.id.tvTitle).text.toString() == "Scanned" }
        // The scanner owns the server, so the button shows the other label, not the join label
        // asserted in the unknown-code test.
        assertEquals("进入群组", info.findViewById<android.widget.TextView>(R.id.btJoinOrEnterServer).text.toString())
    }

    /**
     * Fragments are looked up by the class's toString() as their tag, for example "class
     * ...DiscoverFragment". This returns null until the tab is added.
     */
    private fun discoverTab(main: MainActivity): DiscoverFragment? =
        main.supportFragmentManager.findFragmentByTag(DiscoverFragment::class.java.toString()) as DiscoverFragment?

    private fun newServer(title: String): ServerVm = runBlocking { servers.createServer(PostServer(title = title)) }

    /** A server of another user, with the given validation; the session is that owner's afterwards. */
    private fun ownersServer(owner: String, title: String, validation: PostServer.ValidationSetting?): ServerVm {
        ScreenTestSupport.startApp(owner)
        return runBlocking { servers.createServer(PostServer(title = title, validation = validation)) }
    }

    /** The server's info page as the discover list opens it, with the server loaded. */
    private fun serverInfo(server: ServerVm): ServerInfoActivity {
        val info = Robolectric.buildActivity(ServerInfoActivity::class.java,
            Intent(ScreenTestSupport.app, ServerInfoActivity::class.java)
                .putExtra("server_id_param", server.id).putExtra("server_is_joined", false)).setup().get()
        waitFor("the server") { info.findViewById<android.widget.TextView>(R.id.tvTitle).text.toString() == server.title }
        return info
    }

    /**
     * The cast throws if the chat tab isn't added. A list whose adapter isn't set yet counts as 0
     * rows.
     */
    private fun serverListSize(main: MainActivity): Int {
        val tab = main.supportFragmentManager.findFragmentByTag(ServerGroupFragment::class.java.toString()) as ServerGroupFragment
        return tab.requireView().findViewById<RecyclerView>(R.id.rvServer).adapter?.itemCount ?: 0
    }
}

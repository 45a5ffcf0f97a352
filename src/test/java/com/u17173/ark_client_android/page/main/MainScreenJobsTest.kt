/*
 * Checks MainActivity's chat and discover tabs with a logged-in account: the server list, a
 * server's channel groups, opening a channel's chat, the server menu, the invite share sheet and
 * the discover pages by tag. Each test first calls startApp for its own account and creates its
 * servers through the server repository before the activity is built, so the pages load what
 * already exists. Private helpers reach into fragments through fragment tags and reflection,
 * because the views they need sit inside fragments and custom views. Most checks poll with waitFor
 * because the pages load asynchronously, and the @After hook runs the frames still scheduled.
 */
package com.u17173.ark_client_android.page.main

import android.content.ClipboardManager
import android.view.View
import app.net.ImageUrls
import com.u17173.ark_client_android.page.server.dialog.ServerInviteShareDialog
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.u17173.ark_client_android.start.AppUnderTest
import org.junit.After
import app.data.ServiceHub
import app.server.view.ServerInfoView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.ScreenTestSupport.dialogPage
import com.u17173.ark_client_android.page.ScreenTestSupport.row
import com.u17173.ark_client_android.page.ScreenTestSupport.waitFor
import com.u17173.ark_client_android.page.channel.chat.ChannelChatFragment
import com.u17173.ark_client_android.page.channel.chat.ChannelViewModel
import com.u17173.ark_client_android.page.main.list.ServerGroupFragment
import com.u17173.ark_client_android.page.server.dialog.ServerSettingDialogFragment
import com.u17173.ark_client_android.page.server.discover.DiscoverFragment
import com.u17173.ark_client_android.page.server.discover.list.DiscoverListFragment
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.vm.ServerVm
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/**
 * MainActivity's chat and discover tabs (and the chat tab that leads to the channel chat) against the stand-in backend,
 * with a logged-in user.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainScreenJobsTest {

    /**
     * This is a getter rather than a stored value, so each use reads the repository of the
     * ServiceHub instance current at that moment, after startApp has run.
     */
    private val servers get() = ServiceHub.instance.serverRepository

    /** Runs the frames the pages still have scheduled, while the app is still there. */
    @After
    fun drainFrames() = AppUnderTest.idleFor(200)

    @Test
    fun myServersAndTheirChannelGroupsShowAndAChannelOpensItsChat() {
        ScreenTestSupport.startApp("13907000701")
        newServer("First")
        val second = newServer("Second")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tab = chatTab(main)
        val serverList = tab.requireView().findViewById<RecyclerView>(R.id.rvServer)
        // Two rows are expected because the account was fresh and created exactly two servers
        // above.
        waitFor("my servers") { serverList.adapter?.itemCount == 2 }

        // Row 1 is expected to be the second server created; the wait below confirms this through
        // the view model's server id.
        row(serverList, 1).performClick()
        val channels = channelList(tab)
        waitFor("the second server's channels") {
            // Both conditions are needed: the count alone could still match the first server's
            // channels, since each new server gets the same two-row layout.
            channels.adapter?.itemCount == 2 && ViewModelProvider(main)[com.u17173.ark_client_android.page.server.ServerViewModel::class.java].server?.id == second.id
        }
        // Row 0 is a group header and row 1 a channel inside it, so the two rows use different
        // views and ids.
        assertEquals("文字频道", row(channels, 0).findViewById<TextView>(R.id.tvChannelGroupTitle).text.toString())
        assertEquals("大厅", row(channels, 1).findViewById<TextView>(R.id.tvChannelTitle).text.toString())

        row(channels, 1).performClick()
        waitFor("the channel's chat") { navHost(main).childFragmentManager.primaryNavigationFragment is ChannelChatFragment }
        val channel = ViewModelProvider(main)[ChannelViewModel::class.java].getChannel()!!
        assertEquals("大厅", channel.title)
        assertEquals(second.id, channel.serverId)
        // Opening a channel's chat hides the bottom navigation as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.bnvMain).visibility)
    }

    @Test
    fun theServerNameOpensTheServerMenu() {
        ScreenTestSupport.startApp("13907000702")
        newServer("Menu server")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tab = chatTab(main)
        // serverInfoView is a private member of the tab, read by reflection; its view holds the
        // header and the channel list.
        val header = (field<ServerInfoView>(tab, "serverInfoView")).view
        waitFor("the open server") { header.findViewById<TextView>(R.id.tvServerName).text.toString() == "Menu server" }

        header.findViewById<View>(R.id.llServerHeader).performClick()

        val menu = dialogPage<ServerSettingDialogFragment>(main)
        assertEquals("Menu server", menu.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun inviteFriendsInTheServerMenuLeavesTheShareSheetOpen() {
        ScreenTestSupport.startApp("13907000704")
        newServer("Share club")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val share = shareSheet(main, "Share club")

        // Idling for 500 ms lets any delayed dismissal of the share sheet run before the two
        // checks below.
        AppUnderTest.idleFor(500)
        assertTrue(share.isAdded && share.dialog!!.isShowing)
        // The server menu must be gone from the nav host's fragments while the share sheet stays
        // shown.
        assertTrue(navHost(main).childFragmentManager.fragments.none { it is ServerSettingDialogFragment })
    }

    @Test
    fun theShareSheetCopiesTheServersInviteLink() {
        ScreenTestSupport.startApp("13907000705")
        val server = newServer("Link club")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        shareSheet(main, "Link club").requireView().findViewById<View>(R.id.tvCopyLink).performClick()

        // The code is read back after the click, so the check assumes getInviteCode returns the
        // same code that the share sheet used.
        val code = runBlocking { servers.getInviteCode(server.id!!) }.inviteCode!!
        val clip = main.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // Only the suffix is compared; the host part of the link comes from elsewhere. The clip
        // text is the failure message.
        assertTrue(clip, clip.endsWith("/i/$code"))
    }

    @Test
    fun theDiscoverTabListsTheServersOfATag() {
        ScreenTestSupport.startApp("13907000703")
        val tags = runBlocking { servers.getTags() }
        val music = tags.first { it.title == "音乐" }
        newServer("Band room", tagId = music.id)
        // A second server under another tag proves that the music page filters, rather than
        // listing every server.
        newServer("Study hall", tagId = tags.first { it.title == "学习" }.id)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // the pager's first page is the synthetic "all" tag, then the tags in order
        val page = discoverPage(main, 1 + tags.indexOf(music), music.id)

        assertEquals(listOf("Band room"), page.dataAdapter.items.map { (it as ServerVm).title })
    }

    @Test
    fun theDiscoverTabListsTheInvitedServerFirst() {
        ScreenTestSupport.startApp("13907000706")
        // This server is created by the first account; the second startApp below switches the
        // session to another account.
        val invited = runBlocking { servers.createServer(PostServer(title = "Invited club", searchType = 1)) }
        val code = runBlocking { servers.getInviteCode(invited.id!!) }.inviteCode!!
        ScreenTestSupport.startApp("13907000716")
        // The invite link is requested over plain HTTP as the second account before MainActivity
        // starts. The all-tags page is then expected to put that server first.
        OkHttpClient().newCall(Request.Builder().url(ImageUrls.buildInviteLink(code)).build()).execute().close()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val page = discoverPage(main, 0, "tag_all_id")

        assertEquals("Invited club", (page.dataAdapter.items.first() as ServerVm).title)
    }

    /** The discover tab's page of the tag, brought into view (only the page shown loads), once it lists servers. */
    private fun discoverPage(main: MainActivity, position: Int, tagId: String?): DiscoverListFragment {
        // Selecting the menu item switches the tab, which adds DiscoverFragment under its class
        // name as the tag.
        main.findViewById<BottomNavigationView>(R.id.bnvMain).selectedItemId = R.id.mainMenuDiscover
        var discover: DiscoverFragment? = null
        waitFor("the discover tab") {
            // The fragment tag is the Class toString (for example "class ...DiscoverFragment"),
            // the same convention chatTab uses.
            discover = main.supportFragmentManager.findFragmentByTag(DiscoverFragment::class.java.toString()) as DiscoverFragment?
            discover?.view != null
        }
        var page: DiscoverListFragment? = null
        waitFor("the tag's page") {
            val pager = discover!!.requireView().findViewById<ViewPager>(R.id.vpServer)
            // The pager is moved only once it has an adapter, and only when it is not already on
            // the position. The move is retried on each poll until the page appears.
            if (pager.adapter != null && pager.currentItem != position) pager.currentItem = position
            // Without this manual measure and layout, the pager would make no tag pages, because
            // no real frame is drawn.
            layOut(discover!!.requireView())
            page = discover!!.childFragmentManager.fragments.filterIsInstance<DiscoverListFragment>()
                .firstOrNull { it.arguments?.getString("tag_id") == tagId }
            // Waiting for a non-empty list, not just the page, makes the caller's assertions read
            // loaded data.
            page?.dataAdapter?.items?.isNotEmpty() == true
        }
        return page!!
    }

    /** The invite share sheet, opened from the open server's menu (its name in the chat tab), its invite entry. */
    private fun shareSheet(main: MainActivity, title: String): ServerInviteShareDialog {
        val header = field<ServerInfoView>(chatTab(main), "serverInfoView").view
        waitFor("the open server") { header.findViewById<TextView>(R.id.tvServerName).text.toString() == title }
        header.findViewById<View>(R.id.llServerHeader).performClick()
        // tvInviteFriends in the menu opens the share sheet, which replaces the menu as the latest
        // dialog page.
        dialogPage<ServerSettingDialogFragment>(main).requireView().findViewById<View>(R.id.tvInviteFriends).performClick()
        // The page type is inferred from the return type, so this fetches the
        // ServerInviteShareDialog.
        return dialogPage(main)
    }

    /** Lays the view out on a phone-sized area, as a frame does (the tag pages are made when their pager is measured). */
    private fun layOut(view: View) {
        // EXACTLY specs force a 1080 by 1920 px size whatever the view asks for, standing in for a
        // phone screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    private fun newServer(title: String, tagId: String? = ""): ServerVm =
        runBlocking { servers.createServer(PostServer(title = title, tagId = tagId)) }

    private fun chatTab(main: MainActivity): ServerGroupFragment =
        main.supportFragmentManager.findFragmentByTag(ServerGroupFragment::class.java.toString()) as ServerGroupFragment

    private fun channelList(tab: ServerGroupFragment): RecyclerView =
        field<ServerInfoView>(tab, "serverInfoView").view.findViewById(R.id.rvChannel)

    private fun navHost(main: MainActivity): NavHostFragment =
        main.supportFragmentManager.findFragmentById(R.id.chatFragmentContent) as NavHostFragment

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
}

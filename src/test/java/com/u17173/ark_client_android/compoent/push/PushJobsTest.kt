package com.u17173.ark_client_android.compoent.push

import com.u17173.ark_client_android.start.AppUnderTest.api
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.api.MessageApi
import app.api.ServerApi
import app.api.UserApi
import app.data.ServiceHub
import app.data.UserSession
import app.startup.StartupTask
import chat.socket.SocketManager
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.worker.JoinChannelEventWorker
import com.u17173.ark_client_android.compoent.worker.UserChannelEventWorker
import com.u17173.ark_client_android.page.channel.chat.ChannelChatFragment
import com.u17173.ark_client_android.page.channel.chat.ChannelViewModel
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_client_android.page.main.list.ServerGroupViewModel
import com.u17173.ark_client_android.page.server.ServerViewModel
import com.u17173.ark_client_android.start.AppUnderTest
import com.u17173.ark_client_android.start.AppUnderTest.login
import com.u17173.ark_client_android.start.AppUnderTest.server
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.DeleteMessages
import com.u17173.ark_data.model.JoinInviteCode
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.UpdateUserInfo
import com.u17173.ark_data.model.User
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.ServerVm
import com.u17173.ark_data.vm.TextVm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * Push notifications, the socket's server and user events on the screens, and the socket workers,
 * against the stand-in backend: the user is logged in and started as the splash starts a stored login (StartupTask:
 * the socket with the user's notifications, the push alias), owns a server with two channels, and Bob is a member.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushJobsTest {

    private lateinit var app: Application
    private lateinit var me: User
    private lateinit var serverVm: ServerVm
    private lateinit var first: ChannelVm
    private lateinit var second: ChannelVm
    /**
     * Bob's token as returned by login; passing it to api<...>() makes a call go out as Bob, not
     * as the session's user.
     */
    private lateinit var bob: String
    private lateinit var main: MainActivity
    /**
     * Kept by openChannel so a test can recreate the same activity, as on rotation.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // The application is created lazily under @LazyApplication, and AppUnderTest.start both
        // brings it up and returns it.
        app = AppUnderTest.start()
        UserSession.saveToken(login(nextPhone()))
        // The repository returns the updated User, which is saved so the session holds the name
        // "Ann" before StartupTask runs.
        me = runBlocking { ServiceHub.instance.userRepository.updateUserInfo(UpdateUserInfo(username = "Ann")) }
        UserSession.saveUser(me)
        // This runs only after the token and user are in the session, because the startup work
        // connects with them.
        StartupTask.run()
        val servers = ServiceHub.instance.serverRepository
        serverVm = runBlocking { servers.createServer(PostServer(title = "Push server")) }
        // A new server comes with a channel group; its first channel becomes the one the tests
        // open.
        val group = runBlocking { servers.getChannelGroupList2(serverVm.id!!) }.first()
        first = group.items.first()
        // The second channel is created in the same group, so mentions can arrive in a channel of
        // the open server that is not on screen.
        second = runBlocking { ServiceHub.instance.channelRepository.createChannel(group.id, CreateChannelBody("second")) }
        bob = login(nextPhone())
        // execute() runs the call synchronously on the test thread, so Bob is named before he
        // joins.
        api<UserApi>(bob).updateUser(UpdateUserInfo(username = "Bob")).execute()
        // The invite code is fetched with the owner's session and then used by Bob.
        val code = runBlocking { servers.getInviteCode(serverVm.id!!) }.inviteCode!!
        api<ServerApi>(bob).joinServerByInvite(serverVm.id!!, JoinInviteCode(code)).execute()
        // The server is read again so serverVm includes Bob as a member before any screen opens.
        serverVm = runBlocking { servers.getServerById(serverVm.id!!) }
    }

    @After
    fun tearDown() {
        // Each test starts from a socket that StartupTask connects, so the one from this test is
        // closed here.
        SocketManager.disconnect()
    }

    @Test
    fun mentionInAnotherChannelRaisesANotificationWhoseClickOpensThatChannel() {
        joinServerTopic()
        openChannel(first)

        // "<@!id>" mentions the logged-in user; it is posted in the second channel while the first
        // channel is on screen.
        send(second, "look <@!${me.id}>")

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("the notification") { notifications.allNotifications.size == 1 }
        val notification = notifications.allNotifications.single()
        assertEquals("Bob", shadowOf(notification).contentTitle.toString())
        // send() fires the notification's PendingIntent, as a tap on it would.
        notification.contentIntent.send()

        // The tap must switch the chat host to the second channel, and the ChannelViewModel must
        // hold that channel too.
        waitFor("the second channel's chat") { openChat()?.channelId == second.id }
        assertEquals(second.id, ViewModelProvider(main)[ChannelViewModel::class.java].channelLiveData.value?.id)
    }

    @Test
    fun notificationOfAServerNotOpenOpensItWithItsLiveMessages() {
        val other = runBlocking { ServiceHub.instance.serverRepository.createServer(PostServer(title = "Other")) }
        // The deep link's serverId opens a different server, so the server that receives the
        // mention is not the open one.
        main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).setData(Uri.parse("ark://main?serverId=${other.id}"))).setup().get()
        waitFor("the other server open") { ViewModelProvider(main)[ServerViewModel::class.java].server?.id == other.id }

        send(second, "look <@!${me.id}>")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("the notification") { notifications.allNotifications.size == 1 }
        notifications.allNotifications.single().contentIntent.send()
        // Both the channel id and a created view are required, since the id can match before the
        // page is laid out.
        waitFor("the second channel's chat") { openChat()?.channelId == second.id && openChat()?.view != null }
        // Opening from the notification also moves the server list's selection to the mentioned
        // server.
        assertEquals(serverVm.id, ViewModelProvider(main)[ServerGroupViewModel::class.java].selectedServerId)
        send(second, "next")

        // A message sent after the switch must appear live, so the newly opened server's socket
        // events must reach the page.
        waitFor("Bob's next message") { texts(openChat()!!).contains("next") }
    }

    @Test
    fun notificationOfTheOpenChannelIsCancelledAlsoAfterComingBackToIt() {
        joinServerTopic()
        val chat = openChannel(first)
        // the pinned messages page over the chat, then back
        chat.requireView().findViewById<View>(R.id.toolbarPinned).performClick()
        // The pinned page covers the chat in the same navigation host, so the chat goes into the
        // back stack, not away.
        waitFor("the pinned messages page") { chat.findNavController().currentDestination?.id == R.id.pinnedMessageFragment }
        main.onBackPressed()
        waitFor("the chat again") { openChat()?.view != null }

        send(first, "here <@!${me.id}>")

        // shown by the push service, then taken down by the app's receiver
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // This is read before any waitFor idles the looper, so the notification is counted while
        // it is still shown.
        assertEquals(1, notifications.allNotifications.size)
        waitFor("the notification cancelled") { notifications.allNotifications.isEmpty() }
    }

    @Test
    fun channelComingBackFromAnotherChannelsChatShowsItsMessagesOnceAndIsCancelledAgain() {
        joinServerTopic()
        val chat = openChannel(first)
        val servers = ServiceHub.instance.serverRepository
        val otherServer = runBlocking { servers.createServer(PostServer(title = "Other")) }
        val otherChannel = runBlocking { servers.getChannelGroupList2(otherServer.id!!) }.first().items.first()
        // The second channel is read again from the group list so it carries the backend's current
        // data.
        val sluice = runBlocking { servers.getChannelGroupList2(serverVm.id!!) }.first().items.first { it.id == second.id }
        val code = runBlocking { servers.getInviteCode(otherServer.id!!) }.inviteCode!!
        api<ServerApi>(bob).joinServerByInvite(otherServer.id!!, JoinInviteCode(code)).execute()
        // The user's socket also joins the other server's topic, so a mention in that server
        // reaches it.
        SocketManager.serverChannel!!.joinChannel(otherServer.id!!)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Two rounds: a covered channel of the same server, then a channel of another server; each
        // ends with no notifications left.
        for ((pickedServer, picked) in listOf(serverVm to sluice, otherServer to otherChannel)) {
            // picked in the server list, then back
            ViewModelProvider(main)[ServerViewModel::class.java].server = pickedServer
            ViewModelProvider(main)[ChannelViewModel::class.java].channelLiveData.value = picked
            waitFor("the picked channel's chat") { openChat()?.channelId == picked.id && openChat()?.view != null }
            main.onBackPressed()
            // The identity check requires the first chat's own fragment back from the back stack,
            // not a new instance.
            waitFor("the first chat again") { openChat() === chat && chat.view != null }

            send(first, "after ${picked.id}")
            waitFor("Bob's next message") { texts(chat).contains("after ${picked.id}") }
            // 300 ms more of looper time gives a duplicate delivery the chance to land before the
            // message is counted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertEquals(1, texts(chat).count { it == "after ${picked.id}" })
            send(first, "here <@!${me.id}>")
            // The mention in the open channel is shown at first and then cancelled by the app.
            assertEquals(1, notifications.allNotifications.size)
            waitFor("the open channel's notification cancelled") { notifications.allNotifications.isEmpty() }
            send(picked, "there <@!${me.id}>")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            // A mention in the covered channel must stay: exactly one notification after 300 ms of
            // looper time.
            assertEquals(1, notifications.allNotifications.size)
            // Clearing all notifications lets the next round start counting from zero.
            app.getSystemService(NotificationManager::class.java).cancelAll()
        }
    }

    @Test
    fun channelCoveredByOtherChatsOfItsServerShowsWhatCameMeanwhileOnce() {
        joinServerTopic()
        val chat = openChannel(first)
        val servers = ServiceHub.instance.serverRepository
        val group = runBlocking { servers.getChannelGroupList2(serverVm.id!!) }.first()
        // A third channel gives a second chat to cover #sluice with.
        val thirdId = runBlocking { ServiceHub.instance.channelRepository.createChannel(group.id, CreateChannelBody("third")) }.id
        // The list is read after the third channel exists, so both sluice and the third channel
        // are in it.
        val channels = runBlocking { servers.getChannelGroupList2(serverVm.id!!) }.first().items
        val sluice = channels.first { it.id == second.id }
        // Picking a channel sets it on the ChannelViewModel, the same way openChannel does, and
        // waits for its chat to be shown and laid out.
        fun pick(channel: ChannelVm): ChannelChatFragment {
            ViewModelProvider(main)[ChannelViewModel::class.java].channelLiveData.value = channel
            waitFor("${channel.title}'s chat") { openChat()?.channelId == channel.id && openChat()?.view != null }
            return openChat()!!
        }
        val sluiceChat = pick(sluice)
        // #sluice's pinned page, back; a third channel over #sluice, back
        sluiceChat.requireView().findViewById<View>(R.id.toolbarPinned).performClick()
        waitFor("the pinned messages page") { sluiceChat.findNavController().currentDestination?.id == R.id.pinnedMessageFragment }
        main.onBackPressed()
        // #sluice must come back as the same fragment instance, both after the pinned page and
        // after the third channel.
        waitFor("#sluice again") { openChat() === sluiceChat && sluiceChat.view != null }
        pick(channels.first { it.id == thirdId })
        main.onBackPressed()
        waitFor("#sluice again") { openChat() === sluiceChat && sluiceChat.view != null }

        // The first channel is covered by #sluice when this arrives, and #sluice is open when the
        // next one does.
        send(first, "hall while covered")
        send(second, "sluice now")
        waitFor("#sluice's message") { texts(sluiceChat).contains("sluice now") }
        main.onBackPressed()
        waitFor("the first chat again") { openChat() === chat && chat.view != null }
        send(first, "hall next")
        waitFor("Bob's next message") { texts(chat).contains("hall next") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        // Each text must appear exactly once: the message that came while the chat was covered
        // must not be added again once it is back on top.
        assertEquals(listOf(1, 1), listOf("hall while covered", "hall next").map { text -> texts(chat).count { it == text } })
        assertEquals(1, texts(sluiceChat).count { it == "sluice now" })
    }

    @Test
    fun messagesDeletedByAnotherUserDisappearFromTheOpenChannel() {
        joinServerTopic()
        val chat = openChannel(first)
        val one = send(first, "one")
        val two = send(first, "two")
        waitFor("Bob's messages") { texts(chat).containsAll(listOf("one", "two")) }

        // The delete route takes integer ids, so the returned string ids are converted.
        api<MessageApi>(bob).batchDeleteMessages(first.id!!, DeleteMessages(listOf(one.id!!.toInt(), two.id!!.toInt()))).execute()

        waitFor("the messages gone") { texts(chat).none { it == "one" || it == "two" } }
    }

    @Test
    fun memberLeavingLeavesTheChannelsMemberList() {
        joinServerTopic()
        openChannel(first)
        val channel = ViewModelProvider(main)[ChannelViewModel::class.java]
        // The member count before Bob leaves; it must drop by exactly one.
        val count = channel.channelLiveData.value!!.memberCount
        assertEquals(true, channel.channelLiveData.value!!.members!!.any { it.username == "Bob" })
        // the chat closed and the activity recreated (as on rotation): the recreated activity's listeners alone count
        main.onBackPressed()
        waitFor("the chat page closed") { openChat() == null }
        // recreate() replaces the activity held by controller, and main is updated to the new
        // instance.
        main = controller.recreate().get()
        waitFor("the chat page again") { openChat()?.view != null }

        api<ServerApi>(bob).leaveServer(serverVm.id!!).execute()

        waitFor("Bob gone from the members") { channel.channelLiveData.value!!.members!!.none { it.username == "Bob" } }
        // The real-time sleep and the idle let any late or duplicate leave event land before the
        // count is checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // A listener left from the old activity would count Bob's leave again and end below count
        // - 1.
        assertEquals(count - 1, channel.channelLiveData.value!!.memberCount)
    }

    @Test
    fun joinChannelEventWorkerJoinsTheCachedServersChannelsAfterAReconnect() {
        // The socket StartupTask opened is closed, so the worker must connect and join again.
        SocketManager.disconnect()
        // The server counts joins on the user's topic, and 0 means the old socket has left it.
        waitFor("the socket closed") { server.joined("user:${me.id}") == 0 }
        // The worker is expected to take the server ids to join from this cache key.
        CacheProvider.getInstance().globalCache.put("loaded_server_ids", hashSetOf(serverVm.id!!))

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(OneTimeWorkRequest.from(JoinChannelEventWorker::class.java)))

        waitFor("the server's and the user's topics joined on the new socket") {
            // Each topic must be joined exactly once, by the new socket.
            server.joined("server:${serverVm.id}") == 1 && server.joined("user:${me.id}") == 1
        }
    }

    @Test
    fun userChannelEventWorkerJoinsTheUsersChannel() {
        SocketManager.disconnect()
        waitFor("the socket closed") { server.joined("user:${me.id}") == 0 }
        // A new socket is connected with the session token but joins no topic; joining the user's
        // topic is left to the worker.
        SocketManager.connect(UserSession.getToken())

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(OneTimeWorkRequest.from(UserChannelEventWorker::class.java)))

        waitFor("the user's topic joined") { server.joined("user:${me.id}") == 1 }
    }

    // ---------------------------------------------------------------- helpers

    /** The server page joins the open server's socket topic. */
    private fun joinServerTopic() {
        // joinChannel runs on the socket already connected by StartupTask; the backend's join
        // count confirms it.
        SocketManager.serverChannel!!.joinChannel(serverVm.id!!)
        waitFor("the server's topic") { server.joined("server:${serverVm.id}") == 1 }
    }

    /** MainActivity with the server open, then the channel picked: the activity opens its chat. */
    private fun openChannel(channel: ChannelVm): ChannelChatFragment {
        // setup() runs the activity through create, start and resume, and the controller is kept
        // for recreate().
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        // The server is set before the channel, since the chat page shows the channel within the
        // open server.
        ViewModelProvider(main)[ServerViewModel::class.java].server = serverVm
        ViewModelProvider(main)[ChannelViewModel::class.java].channelLiveData.value = channel
        waitFor("the chat page") { openChat()?.channelId == channel.id && openChat()?.view != null }
        return openChat()!!
    }

    private fun openChat(): ChannelChatFragment? {
        // The cast throws if the chat container holds no NavHostFragment; the primary navigation
        // fragment is the page on top.
        val host = main.supportFragmentManager.findFragmentById(R.id.chatFragmentContent) as NavHostFragment
        // null when the page on top is not a chat, such as the pinned page or no page yet.
        return host.childFragmentManager.primaryNavigationFragment as? ChannelChatFragment
    }

    /**
     * Only text items count; the rendered content is preferred when present, otherwise the raw
     * content.
     */
    private fun texts(chat: ChannelChatFragment): List<String?> = chat.dataAdapter.items.filterIsInstance<TextVm>().map {
        if (it.renderContent != null) it.renderContent.toString() else it.content
    }

    /** Bob's message in the channel. */
    private fun send(channel: ChannelVm, content: String): Message =
        api<MessageApi>(bob).sendMessage(channel.id!!, PostMessage(content = content, nonce = content)).execute().body()!!.data

    /**
     * Runs the work through the application's WorkManager and hands back the state it ended in.
     */
    private fun runWorker(request: OneTimeWorkRequest): WorkInfo.State {
        val work = WorkManager.getInstance(app)
        work.enqueue(request)
        // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so waitFor also stops on failure
        // and the caller's assert reports the state.
        waitFor("the work") { work.getWorkInfoById(request.id).get()?.state?.isFinished == true }
        return work.getWorkInfoById(request.id).get().state
    }

    /**
     * With the default 15 000 ms timeout each round idles 20 ms of looper time and sleeps 20 ms of
     * real time, so the condition is checked about every 20 ms.
     */
    private fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // check throws IllegalStateException with the description once the deadline passes and
            // the condition is still false.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    companion object {
        /**
         * Held in the companion object, so numbering goes on across tests run in the same JVM and
         * each login uses a new number.
         */
        private var phones = 0

        /**
         * The counter is raised before formatting: the first call gives "1391400001", the second
         * "1391400002".
         */
        private fun nextPhone() = "139140%04d".format(++phones)
    }
}

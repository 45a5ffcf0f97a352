/*
 * Drives private chat and user profiles through their screens for two users. setUp logs Bob in
 * first, keeps his token and id, then logs Ann in, and the screens run in Ann's session. Bob acts
 * only through direct API calls made with his token, and through his own socket in bobListens.
 * Tests seed a shared server or a private channel with the helpers, then build
 * PrivateChatActivity, MainActivity or a profile page. They check both the screen and Bob's view
 * of the same channel. tearDown disconnects both sockets after each test.
 */
package com.u17173.ark_client_android.page.user.chat

import com.u17173.ark_client_android.start.AppUnderTest.api
import com.u17173.ark_client_android.start.AppUnderTest.nextPage
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.api.MessageApi
import app.api.ServerApi
import app.api.StickerApi
import app.bus.EventBus
import app.chat.events.ChatMarker
import app.data.ServiceHub
import app.data.UserSession
import chat.socket.ChatChannel
import app.chat.send.NotifyHelper
import chat.socket.SocketManager
import com.qmuiteam.qmui.widget.popup.QMUIBasePopup
import com.syvonia.imsocket.Socket
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.ScreenTestSupport.descendants
import com.u17173.ark_client_android.page.ScreenTestSupport.row
import com.u17173.ark_client_android.page.ScreenTestSupport.waitFor
import com.u17173.ark_client_android.page.channel.chat.sticker.manager.StickerManagerFromPrivateChatFragment
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_client_android.page.user.chat.list.PrivateChatListFragment
import com.u17173.ark_client_android.page.user.info.privatechat.PrivateUserInfoActivity
import com.u17173.ark_client_android.page.user.info.server.ServerUserInfoActivity
import com.u17173.ark_data.model.CreateRoleData
import com.u17173.ark_data.model.JoinInviteCode
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.NotificationPrivateChatMessage
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.PutRoleData
import com.u17173.ark_data.model.UpdateUserInfo
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.TextVm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Private chat and user profiles through their screens, against the stand-in backend: Ann (the
 * session, socket connected and user channel joined as the start leaves them) and Bob, who share a server.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PrivateChatJobsTest {

    /** The application as it stands (ScreenTestSupport.app would start it again, dropping the pages it started). */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The backend returned by the first startApp.
     */
    private lateinit var backend: BackendServer
    private lateinit var annId: String
    private lateinit var bobId: String
    private lateinit var bobToken: String
    /**
     * Set only by bobListens, so tearDown disconnects it only in the test that opened it.
     */
    private var bobSocket: Socket? = null

    @Before
    fun setUp() {
        // Bob's token and id are kept before the second startApp replaces the session with Ann's.
        backend = ScreenTestSupport.startApp(nextPhone())
        bobToken = UserSession.getToken()
        bobId = UserSession.getUserId()!!
        // Bob is renamed through UserApi with his own token, and the call runs synchronously with
        // execute().
        api<app.api.UserApi>(bobToken).updateUser(UpdateUserInfo(username = "Bob")).execute()
        ScreenTestSupport.startApp(nextPhone())
        annId = UserSession.getUserId()!!
        // The renamed user is stored in UserSession, so the session shows Ann's name.
        UserSession.saveUser(runBlocking { ServiceHub.instance.userRepository.updateUserInfo(UpdateUserInfo(username = "Ann")) })
        // NotifyHelper is set up only after Ann's session is in place.
        NotifyHelper.setup()
    }

    @After
    fun tearDown() {
        SocketManager.disconnect()
        bobSocket?.disconnect()
    }

    @Test
    fun memberProfileShowsRolesAndCommonServers() {
        // Bob holds one role named "Moderator" on the shared server.
        val serverId = sharedServer(bobRole = "Moderator")

        val profile = openProfile(serverId)
        // On this page, tvUserId shows the bare id.
        waitFor("the profile") { profile.findViewById<TextView>(R.id.tvUserId).text == bobId }

        // Only the start of the shown name is checked.
        assertTrue(profile.findViewById<TextView>(R.id.tvUsername).text.startsWith("Bob"))
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.llServerRole).visibility)
        val roles = profile.findViewById<RecyclerView>(R.id.rvServerRole)
        // Each role row is read as a TextView, giving exactly one role name.
        assertEquals(listOf("Moderator"), (0 until roles.adapter!!.itemCount).map { (row(roles, it) as TextView).text.toString() })
        // The count 1 matches the single shared server.
        assertEquals("共同的群 1", profile.findViewById<TextView>(R.id.tvCommonServersLabel).text.toString())
        assertEquals(1, profile.findViewById<RecyclerView>(R.id.rvCommonServer).adapter!!.itemCount)
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.btPrivateChat).visibility)
    }

    @Test
    fun chatStartedFromAProfileReachesTheOtherUserOnTheChatSocket() {
        val serverId = sharedServer()
        // Bob's channel listens before anything is sent, so his notification can't be missed.
        val notifications = bobListens()
        val profile = openProfile(serverId)
        waitFor("the profile") { profile.findViewById<TextView>(R.id.tvUserId).text == bobId }

        profile.findViewById<View>(R.id.btPrivateChat).performClick()
        val chat = openChat(nextPage())
        // The test waits for viewState to reach 2 before it types.
        waitFor("the chat with Bob") { chat.mViewModel?.viewState?.value == 2 }
        chat.requireView().findViewById<TextView>(R.id.etSmallChat).text = "hello bob"
        chat.requireView().findViewById<View>(R.id.btTextSend).performClick()

        waitFor("the sent message") { (chat.dataAdapter.items.lastOrNull() as? MessageVm)?.state == 1 }
        waitFor("Bob's notification") { notifications.isNotEmpty() }
        // Exactly one notification arrives, carrying the text and Ann as the sender.
        assertEquals("hello bob", notifications.single().content)
        assertEquals("Ann", notifications.single().user.username)
        // Bob fetches the channel named in the notification and sees just the one message.
        assertEquals(listOf("hello bob"), messagesAsBob(notifications.single().channel.id!!).map { it.content })
    }

    @Test
    fun sentDraftDoesNotComeBackWhenTheChatIsOpenedAgain() {
        val profile = openProfile(sharedServer())
        waitFor("the profile") { profile.findViewById<TextView>(R.id.tvUserId).text == bobId }
        profile.findViewById<View>(R.id.btPrivateChat).performClick()
        // A copy of the started intent, aimed at PrivateChatActivity, so the chat can be opened
        // three times from it.
        val intent = Intent(nextPage()).setClass(app, PrivateChatActivity::class.java)
        // the chat opened, block run on its page, then closed
        fun inChat(block: (PrivateChatFragment, TextView) -> Unit) {
            val page = Robolectric.buildActivity(PrivateChatActivity::class.java, intent).setup()
            val chat = ScreenTestSupport.shownPage<PrivateChatFragment>(page.get(), "the chat page", R.id.privateChatContainerView)
            waitFor("the chat with Bob") { chat.mViewModel?.viewState?.value == 2 }
            block(chat, chat.requireView().findViewById(R.id.etSmallChat))
            page.pause().stop().destroy()
        }

        // First visit: the draft is typed and left unsent.
        inChat { _, input -> input.text = "see you" }
        // Second visit: the draft comes back in the input and is sent.
        inChat { chat, input ->
            waitFor("the draft") { input.text.toString() == "see you" }
            chat.requireView().findViewById<View>(R.id.btTextSend).performClick()
            waitFor("the sent draft") { (chat.dataAdapter.items.lastOrNull() as? MessageVm)?.state == 1 }
        }

        // Third visit: the message is shown once and the input stays empty.
        inChat { chat, input ->
            waitFor("the sent message") { texts(chat) == listOf("see you") }
            assertEquals("", input.text.toString())
        }
    }

    @Test
    fun clearingTheHistoryRemovesTheMessages() {
        val channelId = chatWithMessages("one", "two")
        val chat = openChat(Intent().putExtra("channel_id", channelId).putExtra("user_id", bobId).putExtra("username", "Bob"))
        waitFor("the messages") { texts(chat) == listOf("one", "two") }

        chat.requireView().findViewById<View>(R.id.toolbarMore).performClick()
        // Item 1 of the more menu clears the history.
        pickMenuItem(chat, 1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btNegative).performClick()

        waitFor("the chat to close") { chat.requireActivity().isFinishing }
        // Ann's copy of the channel is empty.
        assertEquals(emptyList<Message>(), runBlocking { ServiceHub.instance.messageRepository.getAllMessages(channelId) }.data)
        // Bob keeps his copy
        assertEquals(listOf("two", "one"), messagesAsBob(channelId).map { it.content })
    }

    @Test
    fun chatListShowsTheConversationWithItsUnreadCount() {
        val channelId = chatFromBob("hi", "are you there")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        EventBus.get(ChatMarker::class.java).post(ChatMarker())
        val list = chatList(main)
        val rows = list.recyclerView!!
        // The list is filled asynchronously, so it is polled until it shows one conversation.
        waitFor("the conversation") { rows.adapter!!.itemCount == 1 }
        assertEquals("Bob", row(rows, 0).findViewById<TextView>(R.id.tvUsername).text.toString())
        // The two messages from Bob give an unread count of 2.
        assertEquals("2", row(rows, 0).findViewById<TextView>(R.id.tvUnreadCount).text.toString())

        // a new message comes as the user channel's notification
        waitFor("Ann's user channel") { backend.broadcast("user:$annId", "noop", emptyMap<String, Any>()) > 0 }
        api<MessageApi>(bobToken).sendMessage(channelId, PostMessage(content = "hello?", nonce = "n3")).execute()
        // The third message raises the count from 2 to 3.
        waitFor("the new count") { row(rows, 0).findViewById<TextView>(R.id.tvUnreadCount).text.toString() == "3" }
        assertEquals("hello?", row(rows, 0).findViewById<TextView>(R.id.tvLatestMessage).text.toString())
    }

    @Test
    fun deletingTheConversationKeepsItsHistory() {
        val channelId = chatWithMessages("kept")
        val chat = openChat(Intent().putExtra("channel_id", channelId).putExtra("user_id", bobId).putExtra("username", "Bob"))
        waitFor("the message") { texts(chat) == listOf("kept") }

        chat.requireView().findViewById<View>(R.id.toolbarMore).performClick()
        // Item 0 of the more menu deletes the conversation.
        pickMenuItem(chat, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btNegative).performClick()

        waitFor("the chat to close") { chat.requireActivity().isFinishing }
        // The conversation is gone from Ann's private chats, while its messages stay on the
        // backend.
        assertEquals(emptyList<String>(), runBlocking { ServiceHub.instance.userRepository.getPrivateChats(null, null) }.datas.map { it.id })
        assertEquals(listOf("kept"), runBlocking { ServiceHub.instance.messageRepository.getAllMessages(channelId) }.data!!.map { it.content })
    }

    @Test
    fun openingAChatClearsItsCountAndItsNewMessagesDontCount() {
        val channelId = chatFromBob("hi")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        EventBus.get(ChatMarker::class.java).post(ChatMarker())
        val rows = chatList(main).recyclerView!!
        waitFor("the conversation") { rows.adapter!!.itemCount == 1 }
        waitFor("Ann's user channel") { backend.broadcast("user:$annId", "noop", emptyMap<String, Any>()) > 0 }

        assertEquals(View.VISIBLE, row(rows, 0).findViewById<View>(R.id.tvUnreadCount).visibility)
        // Tapping the row clears its count and starts the chat page opened just after.
        row(rows, 0).performClick()
        waitFor("the count cleared") { row(rows, 0).findViewById<View>(R.id.tvUnreadCount).visibility == View.GONE }
        val chat = openChat(nextPage())
        waitFor("the chat") { texts(chat) == listOf("hi") }
        // Bob writes while Ann has the chat open.
        api<MessageApi>(bobToken).sendMessage(channelId, PostMessage(content = "again", nonce = "n2")).execute()

        waitFor("the new message in the list") { row(rows, 0).findViewById<TextView>(R.id.tvLatestMessage).text.toString() == "again" }
        // The message is shown in the list, but the count stays hidden because the chat is open.
        assertEquals(View.GONE, row(rows, 0).findViewById<View>(R.id.tvUnreadCount).visibility)
        waitFor("the new message in the chat") { texts(chat) == listOf("hi", "again") }
    }

    @Test
    fun profileFromAPrivateChatShowsTheUserAndCommonServers() {
        sharedServer()
        val profile = Robolectric.buildActivity(PrivateUserInfoActivity::class.java,
            Intent(app, PrivateUserInfoActivity::class.java).putExtra("user_id", bobId)).setup().get()
        // This page puts "ID:" in front of the id, unlike the server profile page.
        waitFor("the profile") { profile.findViewById<TextView>(R.id.tvUserId).text.toString() == "ID:$bobId" }

        assertEquals("Bob", profile.findViewById<TextView>(R.id.tvUsername).text.toString())
        assertEquals("共同的群 1", profile.findViewById<TextView>(R.id.tvCommonServersLabel).text.toString())
    }

    @Test
    fun ownProfileHasNoReportOrChat() {
        val serverId = sharedServer()
        // user_id and owner_id are both Ann's, which makes this her own profile.
        val profile = Robolectric.buildActivity(ServerUserInfoActivity::class.java,
            Intent(app, ServerUserInfoActivity::class.java)
                .putExtra("server_id", serverId).putExtra("user_id", annId).putExtra("owner_id", annId)).setup().get()
        waitFor("the profile") { profile.findViewById<TextView>(R.id.tvUserId).text == annId }

        assertEquals(View.GONE, profile.findViewById<View>(R.id.tvReportUser).visibility)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.btPrivateChat).visibility)
        // Her own profile uses a different label for the server count, here 1.
        assertEquals("我加入的群 1", profile.findViewById<TextView>(R.id.tvCommonServersLabel).text.toString())
    }

    @Test
    fun favouriteStickerIsRemovedFromThePrivateChatsStickerManager() {
        val annToken = UserSession.getToken()
        // The first sticker of the first set becomes Ann's favourite.
        val sticker = api<StickerApi>(annToken).getStickerSets().execute().body()!!.data!!.first().stickers!!.first()
        api<StickerApi>(annToken).addSticker(sticker.id).execute()
        // the sticker lists the other tests' chats cached
        CacheProvider.getInstance().globalCache.remove("sticker_and_emoji")
        // The private channel with Bob is opened without any messages.
        val channelId = chatWithMessages()
        val chat = openChat(Intent().putExtra("channel_id", channelId).putExtra("user_id", bobId).putExtra("username", "Bob"))
        waitFor("the sticker pages") { chat.stickerViewModel.icons.isNotEmpty() }
        // the favourites page's add tile opens the favourite stickers page
        chat.findNavController().navigate(R.id.stickerManagerFromPrivateChatFragment)
        val manager = ScreenTestSupport.shownPage<StickerManagerFromPrivateChatFragment>(chat.requireActivity(),
            "the favourite stickers page", R.id.privateChatContainerView)
        val list = manager.requireView().findViewById<RecyclerView>(R.id.rvStickerManager)
        // Two rows: the favourite plus one more, with the favourite at row 1.
        waitFor("the favourite shown") { list.adapter!!.itemCount == 2 }

        // The toolbar button switches the page to selecting stickers.
        manager.requireView().findViewById<View>(R.id.tvToolbarManager).performClick()
        // Selects the favourite at row 1.
        row(list, 1).performClick()
        manager.requireView().findViewById<View>(R.id.tvStickerDelete).performClick()

        waitFor("the sticker removed on the server") {
            // Bob's… no: Ann's favourites are fetched from the server until the list comes back
            // empty.
            api<StickerApi>(annToken).getEmojisAndStickerSets().execute().body()!!.favoriteStickers!!.isEmpty()
        }
        waitFor("the sticker removed from the page") { list.adapter!!.itemCount == 1 }

        // the page's back icon: back in the chat, a text is sent and Bob's next messages show, once each
        manager.requireView().findViewById<View>(R.id.toolbarLeftIcon).performClick()
        // The back icon returns to the same chat fragment, not a new one.
        assertEquals(chat, ScreenTestSupport.shownPage<PrivateChatFragment>(chat.requireActivity(), "the chat again", R.id.privateChatContainerView))
        chat.requireView().findViewById<TextView>(R.id.etSmallChat).text = "back from stickers"
        chat.requireView().findViewById<View>(R.id.btTextSend).performClick()
        waitFor("the text sent") { (chat.dataAdapter.items.lastOrNull() as? MessageVm)?.state == 1 }
        // Bob's two messages are sent one after another, each with its text as the nonce.
        for (text in listOf("one", "two")) api<MessageApi>(bobToken).sendMessage(channelId, PostMessage(content = text, nonce = text)).execute()
        waitFor("Bob's messages") { "two" in texts(chat) }
        // Ann sees each message once, oldest first, while Bob's list comes newest first.
        assertEquals(listOf("back from stickers", "one", "two"), texts(chat))
        assertEquals(listOf("two", "one", "back from stickers"), messagesAsBob(channelId).map { it.content })
    }

    // ---------------------------------------------------------------- helpers

    /** A server of Ann's that Bob joined, Bob holding a role of that name if given. */
    private fun sharedServer(bobRole: String? = null): String {
        val servers = ServiceHub.instance.serverRepository
        val server = runBlocking { servers.createServer(PostServer(title = "Common")) }
        val code = runBlocking { servers.getInviteCode(server.id!!) }.inviteCode!!
        // The join uses Bob's token, so Ann stays the owner and the session isn't touched.
        api<ServerApi>(bobToken).joinServerByInvite(server.id!!, JoinInviteCode(code)).execute()
        if (bobRole != null) {
            val annToken = UserSession.getToken()
            // The role is created and assigned with Ann's token, as the server's owner.
            val role = api<ServerApi>(annToken).createRole(server.id!!, CreateRoleData(bobRole)).execute().body()!!.data
            api<ServerApi>(annToken).updateRole(server.id!!, role.id!!,
                PutRoleData(bobRole, emptyList(), false, null, listOf(bobId.toInt()))).execute()
        }
        return server.id!!
    }

    /**
     * Ann's server profile of Bob, with Ann given as the owner.
     */
    private fun openProfile(serverId: String): ServerUserInfoActivity = Robolectric.buildActivity(ServerUserInfoActivity::class.java,
        Intent(app, ServerUserInfoActivity::class.java)
            .putExtra("server_id", serverId).putExtra("user_id", bobId).putExtra("owner_id", annId)).setup().get()

    /** PrivateChatActivity opened with the intent's extras, and its chat page once it has a view. */
    private fun openChat(intent: Intent): PrivateChatFragment {
        val page = Robolectric.buildActivity(PrivateChatActivity::class.java,
            Intent(intent).setClass(app, PrivateChatActivity::class.java)).setup().get()
        return ScreenTestSupport.shownPage(page, "the chat page", R.id.privateChatContainerView)
    }

    /**
     * The chat list page is looked up in MainActivity without a container id.
     */
    private fun chatList(main: MainActivity): PrivateChatListFragment = ScreenTestSupport.shownPage(main, "the chat list")

    /** Ann's private chat with Bob, where Ann wrote the messages. */
    private fun chatWithMessages(vararg contents: String): String {
        // The private channel Ann has with Bob, looked up by his id.
        val channelId = runBlocking { ServiceHub.instance.messageRepository.getPrivateChat(bobId) }.id
        contents.forEach { runBlocking { ServiceHub.instance.messageRepository.editMessage(channelId, PostMessage(content = it, nonce = it), null, null) } }
        return channelId
    }

    /** Bob's private chat with Ann, where Bob wrote the messages. */
    private fun chatFromBob(vararg contents: String): String {
        // Bob fetches his private chat with Ann to learn the channel id.
        val channelId = api<MessageApi>(bobToken).getPrivateChatMessages(annId).execute().body()!!.data.channel.id!!
        contents.forEach { api<MessageApi>(bobToken).sendMessage(channelId, PostMessage(content = it, nonce = it)).execute() }
        return channelId
    }

    private fun messagesAsBob(channelId: String): List<Message> =
        api<MessageApi>(bobToken).getChannelMessages(channelId, 40, null, null, null, null).execute().body()!!.data!!

    /** Bob's own socket and user channel, collecting the private chat notifications. */
    private fun bobListens(): List<NotificationPrivateChatMessage> {
        // A CopyOnWriteArrayList, since the handler adds to it while the test thread reads it.
        val received = CopyOnWriteArrayList<NotificationPrivateChatMessage>()
        // The socket carries Bob's token as a query parameter. It is stored so tearDown can
        // disconnect it.
        val socket = Socket(backend.socketUrl + "?token=" + bobToken).also { bobSocket = it }
        socket.connect()
        // The handler appends every private chat notification Bob's channel gets.
        ChatChannel(socket).apply {
            setUserId(bobId)
            setPrivateChatMessageHandler { received += it }
        }
        // The wait ends once a broadcast on Bob's user channel reaches at least one subscriber.
        waitFor("Bob's user channel") { backend.broadcast("user:$bobId", "noop", emptyMap<String, Any>()) > 0 }
        return received
    }

    /** Taps an item of the chat's more menu (a QMUI popup window). */
    private fun pickMenuItem(chat: PrivateChatFragment, position: Int) {
        // Reads the private field behind the by-lazy property morePopup.
        val delegate = PrivateChatFragment::class.java.getDeclaredField("morePopup\$delegate").apply { isAccessible = true }
        // Taking the Lazy's value creates the popup if it wasn't created yet.
        val popup = ((delegate.get(chat) as Lazy<*>).value as f.u.a.m.f.b).popup
        // mWindow is QMUIBasePopup's private PopupWindow, whose content holds the menu.
        val window = QMUIBasePopup::class.java.getDeclaredField("mWindow").apply { isAccessible = true }.get(popup) as PopupWindow
        val listView = descendants(window.contentView).filterIsInstance<ListView>().single()
        // A new row view is built for the click, so the item doesn't need to be laid out on
        // screen.
        listView.performItemClick(listView.adapter.getView(position, null, listView), position, position.toLong())
    }

    /**
     * Only text messages are kept, in adapter order, oldest first.
     */
    private fun texts(chat: PrivateChatFragment): List<String?> = chat.dataAdapter.items.filterIsInstance<TextVm>().map { it.content }


    companion object {
        /**
         * The counter lives in the companion, so it keeps rising across the tests of a run and
         * every setUp gets two new users.
         */
        private var phones = 0

        /**
         * "%03d" pads the counter to three digits: the first call gives "13912000001" and the
         * second "13912000002". Past 999 the number grows a digit.
         */
        private fun nextPhone() = "1391200%03d".format(++phones)
    }
}

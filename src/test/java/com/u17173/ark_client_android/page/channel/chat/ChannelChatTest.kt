/*
 * Drives the channel chat page end to end under Robolectric. Each test logs in a fresh user, gives
 * them a server and takes its first channel, then opens that channel through MainActivity by
 * setting the open server on ServerViewModel and the channel on ChannelViewModel. Messages are
 * seeded and checked through the ServiceHub repositories, while the page is read through its
 * adapter items and laid-out rows. Network and socket work finish off the main thread, so every
 * check goes through waitFor, which advances the main looper and sleeps until the condition holds
 * or the timeout passes. setUp must run before openChannel, and tearDown disconnects the socket it
 * opened.
 */
package com.u17173.ark_client_android.page.channel.chat

import com.u17173.ark_client_android.start.AppUnderTest.api
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.api.MessageApi
import app.api.ServerApi
import app.api.UserApi
import app.bus.EventBus
import app.chat.events.PendingSendHolder
import app.chat.send.SendMessageWorker
import app.data.ServiceHub
import app.data.UserSession
import chat.socket.SocketManager
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.edittext.MentionEditText
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.channel.chat.dialog.messagebottom.MessageBottomDialogFragment
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_client_android.page.server.ServerViewModel
import com.u17173.ark_client_android.start.AppUnderTest
import com.u17173.ark_client_android.start.AppUnderTest.login
import com.u17173.ark_client_android.start.AppUnderTest.server
import com.u17173.ark_data.model.JoinInviteCode
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.SendTextMessageParams
import com.u17173.ark_data.model.UpdateUserInfo
import com.u17173.ark_data.model.User
import com.u17173.ark_data.vm.ChannelVm
import com.u17173.ark_data.vm.MessageVm
import com.u17173.ark_data.vm.SendPendingMessage
import com.u17173.ark_data.vm.ServerVm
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration
import java.util.LinkedList

/**
 * The channel chat in MainActivity's chat host, against the stand-in backend: the user is logged in
 * with the socket connected (as the start leaves it), owns a server whose first channel the test opens the way the
 * server page does (the open server on ServerViewModel, its channel on ChannelViewModel).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ChannelChatTest {

    private lateinit var app: Application
    private lateinit var token: String
    private lateinit var me: User
    private lateinit var serverVm: ServerVm
    private lateinit var channelVm: ChannelVm
    /**
     * Set only by openChannel with fresh true; a reopen with fresh false reuses it, so the chat
     * comes back in the same activity and view models.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // start returns the application and must run before any ServiceHub, UserSession or
        // SocketManager call below.
        app = AppUnderTest.start()
        // Each test logs in with a new phone number from nextPhone, so no user carries over
        // between tests in the same process.
        token = login(nextPhone())
        UserSession.saveToken(token)
        // The profile update returns the user that the session then stores, so me.id and
        // me.username are what the mention tests compare against.
        me = runBlocking { ServiceHub.instance.userRepository.updateUserInfo(UpdateUserInfo(username = "Ann")) }
        UserSession.saveUser(me)
        SocketManager.connect(token)
        val servers = ServiceHub.instance.serverRepository
        serverVm = runBlocking { servers.createServer(PostServer(title = "Chat server")) }
        // The first channel of the first channel group of the created server; first() throws if
        // the server came with none.
        channelVm = runBlocking { servers.getChannelGroupList2(serverVm.id!!) }.first().items.first()
        // the server page joins the open server's socket topic
        SocketManager.serverChannel!!.joinChannel(serverVm.id!!)
    }

    @After
    fun tearDown() {
        // Closes the socket opened in setUp so its connection does not outlive the test.
        SocketManager.disconnect()
    }

    @Test
    fun channelMessagesShowNewestLast() {
        post("one")
        post("two")
        post("three")

        val chat = openChannel()
        // waitFor reads debug only on timeout, so a failure reports the texts the page held at
        // that point.
        debug = { texts(chat).toString() }

        // The messages were posted oldest first, and the list must read in that same order with
        // the newest at the bottom.
        waitFor("the messages") { texts(chat) == listOf("one", "two", "three") }
        // The last adapter position must also render "three", which checks the bound row and not
        // just the data.
        waitFor("the last message's row") { shownText(chat, chat.dataAdapter.itemCount - 1) == "three" }
    }

    @Test
    fun pullingDownLoadsOlderMessages() {
        (1..45).forEach { post("m$it") }
        val chat = openChannel()
        // The first load holds 40 messages. The newest 40 of 45 are m6 to m45, which is why m6
        // comes first.
        waitFor("the newest page") { texts(chat).size == 40 }
        assertEquals("m6", texts(chat).first())

        // autoRefresh runs the pull-down handler as a user drag would, and it must put m1 to m5
        // ahead of the messages already shown.
        chat.refreshLayout!!.autoRefresh()

        waitFor("the older page") { texts(chat) == (1..45).map { "m$it" } }
    }

    @Test
    fun sentMessageShowsItsMentionAndReachesTheServer() {
        val chat = openChannel()
        val input = chat.requireView().findViewById<MentionEditText>(R.id.etSmallChat)

        // The text and the caret at its end come first, so the "@" lands after "hi " as typing
        // would place it.
        input.setText("hi ")
        input.setSelection(input.length())
        // "@" opens the member picker, whose answer is the user to mention
        input.text!!.insert(input.selectionStart, "@")
        // The "@" must have started the picker for a result; the activity's shadow records the
        // started intent.
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(ChannelMentionUserActivityName, picker.intent.component!!.className)
        // Robolectric starts no real picker, so its answer is handed straight to the fragment,
        // naming the current user.
        chat.onActivityResult(273, Activity.RESULT_OK, Intent().putExtra("userId", me.id).putExtra("username", me.username))
        chat.requireView().findViewById<TextView>(R.id.btTextSend).performClick()

        // Waits for the last item to reach state 1, the state this test takes as sent.
        waitFor("the sent message") {
            (chat.dataAdapter.items.lastOrNull() as? MessageVm)?.state == 1
        }
        val shown = shownContent(chat, chat.dataAdapter.itemCount - 1)
        // The row shows the username after "@", and the span check below proves it is tappable
        // text and not plain characters.
        assertEquals("hi @${me.username}", shown.toString().trim())
        assertTrue("the mention is a tappable span",
            (shown as Spanned).getSpans(0, shown.length, ClickableSpan::class.java).isNotEmpty())
        // The server stores the mention by user id, e.g. "hi <@!" followed by the id and ">", not
        // by username.
        assertEquals("hi <@!${me.id}>", serverMessages().last().content)
    }

    @Test
    fun editedMessageShowsItsNewTextAndTheEditedLabel() {
        post("before")
        val chat = openChannel()
        waitFor("the message") { texts(chat) == listOf("before") }

        // a long press opens the message's actions, whose edit puts the message in the input
        rowView(chat, 0).performLongClick()
        idle()
        // The idle lets the long press show its dialog. single() fails if no actions dialog is
        // attached, or if more than one is.
        val actions = chat.childFragmentManager.fragments.filterIsInstance<MessageBottomDialogFragment>().single()
        actions.requireView().findViewById<TextView>(R.id.tvMessageEdit).performClick()
        idle()
        val input = chat.requireView().findViewById<MentionEditText>(R.id.etSmallChat)
        // Choosing edit loads the message's current text into the input.
        assertEquals("before", input.text.toString())
        input.setText("after")
        // Send now edits the message rather than posting a new one.
        chat.requireView().findViewById<TextView>(R.id.btTextSend).performClick()

        // The row shows the new text with the edited label string appended directly after it.
        waitFor("the edited text") { shownText(chat, 0) == "after" + app.getString(R.string.message_edited_text) }
        // single() also proves the edit changed the one message instead of adding another.
        assertEquals("after", serverMessages().single().content)
    }

    @Test
    fun anotherUsersMessageArrivesWithoutReload() {
        post("mine")
        val chat = openChannel()
        waitFor("the message") { texts(chat) == listOf("mine") }

        // A second user who acts only through the raw APIs, so the page can learn of their message
        // only over the socket.
        val other = login(nextPhone())
        api<UserApi>(other).updateUser(UpdateUserInfo(username = "Bob")).execute()
        // The other user needs an invite code, which is fetched through the owner's repository.
        val code = runBlocking { ServiceHub.instance.serverRepository.getInviteCode(serverVm.id!!) }.inviteCode!!
        api<ServerApi>(other).joinServerByInvite(serverVm.id!!, JoinInviteCode(code)).execute()
        api<MessageApi>(other).sendMessage(channelVm.id!!, PostMessage(content = "hello from bob", nonce = "b1")).execute()

        // Bob's joining is announced first (the welcome), then his message
        waitFor("the other user's message") { texts(chat) == listOf("mine", "hello from bob") }
        // The message's position counts every item, the welcome included, and it must be the last
        // one.
        val position = chat.dataAdapter.items.indexOfFirst { (it as? TextVm)?.content == "hello from bob" }
        assertEquals(chat.dataAdapter.itemCount - 1, position)
        waitFor("its row") { shownText(chat, position) == "hello from bob" }
    }

    @Test
    fun draftComesBackWhenTheChannelIsOpenedAgain() {
        val chat = openChannel()
        val input = chat.requireView().findViewById<MentionEditText>(R.id.etSmallChat)
        input.setText("draft ")
        input.setSelection(input.length())
        // The same mention steps as the send test, but the text is left unsent as a draft.
        input.text!!.insert(input.selectionStart, "@")
        chat.onActivityResult(273, Activity.RESULT_OK, Intent().putExtra("userId", me.id).putExtra("username", me.username))
        // Captured with the mention as displayed, so the restored text can be compared exactly.
        val draft = input.text.toString()

        // back to the server page, then the same channel again
        chat.requireView().findViewById<android.view.View>(R.id.toolbarLeftIcon).performClick()
        idle()
        // fresh false keeps the same MainActivity and server and only sets the channel again, so
        // the draft must survive leaving the page.
        val again = openChannel(fresh = false)

        val restored = again.requireView().findViewById<MentionEditText>(R.id.etSmallChat)
        waitFor("the draft") { restored.text.toString() == draft }
        // The text alone is not enough: the mention range must also come back bound to the same
        // user id.
        assertEquals(listOf(me.id), restored.mentionRangeList.map { it.id })
    }

    @Test
    fun emptyMessageIsNotSent() {
        val chat = openChannel()
        // Waits for the view model state the test treats as the loaded, empty channel before
        // typing.
        waitFor("the empty channel") { chat.mViewModel?.viewState?.value == 2 }
        val input = chat.requireView().findViewById<MentionEditText>(R.id.etSmallChat)

        // Whitespace only.
        input.setText("   ")
        chat.requireView().findViewById<TextView>(R.id.btTextSend).performClick()
        idle()

        // Nothing is added to the list, the input is cleared, and the server holds no message.
        assertEquals(0, chat.dataAdapter.itemCount)
        assertEquals("", input.text.toString())
        assertEquals(emptyList<Message>(), serverMessages())
    }

    @Test
    fun failedMessageResentFromItsRowShowsOnce() {
        val chat = openChannel()
        waitFor("the empty channel") { chat.mViewModel?.viewState?.value == 2 }
        // With the server's real-name requirement on, the send is refused and the message stays in
        // state 2. The finally block turns the requirement off even if the wait times out, so the
        // resend and later tests can send normally.
        server.realNameRequired = true
        try {
            chat.requireView().findViewById<MentionEditText>(R.id.etSmallChat).setText("retry me")
            chat.requireView().findViewById<TextView>(R.id.btTextSend).performClick()
            waitFor("the failed message") { (chat.dataAdapter.items.lastOrNull() as? MessageVm)?.state == 2 }
        } finally {
            server.realNameRequired = false
        }

        // Tapping the row's state view resends the failed message.
        rowView(chat, chat.dataAdapter.itemCount - 1).findViewById<android.view.View>(R.id.messageStateView).performClick()

        waitFor("the resent message") { (chat.dataAdapter.items.lastOrNull() as? MessageVm)?.state == 1 }
        // An extra idle gives any duplicate row time to appear before the counts are checked.
        idle()
        // Exactly one copy must exist, both in the list and on the server.
        assertEquals(listOf("retry me"), texts(chat))
        assertEquals(listOf("retry me"), serverMessages().map { it.content })
    }

    @Test
    fun messageLeftQueuedByAClosedChatIsSentAndTheSendLoopThenEnds() {
        var sent = false
        // Watches the pending-send bus with no chat page open; the flag is set on the first event.
        EventBus.get(PendingSendHolder::class.java).observeForever { sent = true }
        val params = SendTextMessageParams("left behind").apply { receiverId = channelVm.id!! }
        // Queues one message for the channel directly, as a closed chat would leave it behind.
        SendMessageWorker.enqueue(LinkedList(listOf(SendPendingMessage(params, TextVm(), null))), channelVm.id!!)

        waitFor("the message sent") { sent }
        assertEquals(listOf("left behind"), serverMessages().map { it.content })
        // After that, no live thread may have a frame from SendMessageWorker or its nested
        // classes, since their names start with its name.
        waitFor("the send loop to end") {
            Thread.getAllStackTraces().values.none { trace -> trace.any { it.className.startsWith(SendMessageWorker::class.java.name) } }
        }
    }

    // ---------------------------------------------------------------- helpers

    /**
     * MainActivity with the test's server open, then its channel picked: the activity opens the chat.
     */
    private fun openChannel(fresh: Boolean = true): ChannelChatFragment {
        // A fresh MainActivity goes through setup, which creates, starts and resumes it, and then
        // gets the test's server as its open server.
        if (fresh) {
            main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            ViewModelProvider(main)[ServerViewModel::class.java].server = serverVm
        }
        // Setting the channel is what makes the activity open the chat. shownPage returns that
        // page as ChannelChatFragment.
        ViewModelProvider(main)[ChannelViewModel::class.java].channelLiveData.value = channelVm
        return ScreenTestSupport.shownPage(main, "the chat page")
    }

    private fun post(content: String) = runBlocking {
        // Posts through editMessage with null last arguments, using the content as the nonce as
        // well.
        ServiceHub.instance.messageRepository.editMessage(channelVm.id!!, PostMessage(content = content, nonce = content), null, null)
    }

    private fun serverMessages(): List<Message> = runBlocking {
        // Reversed so the tests read the list in order, with last() as the latest message.
        ServiceHub.instance.messageRepository.getAllMessages(channelVm.id!!).data!!.reversed()
    }

    /** The raw text of the list's text messages, in list order. */
    private fun texts(chat: ChannelChatFragment): List<String?> = chat.dataAdapter.items.filterIsInstance<TextVm>().map {
        // The rendered content wins when it is set, so mentions read as displayed rather than in
        // raw form.
        if (it.renderContent != null) it.renderContent.toString() else it.content
    }

    /** The view of the row at position, laid out. */
    private fun rowView(chat: ChannelChatFragment, position: Int): android.view.View {
        // Measures and lays out the list at a fixed 1080 by 1920, because otherwise the list has
        // no size under Robolectric and binds no rows.
        val list = chat.recyclerView!!
        list.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 1080, 1920)
        // Scrolling only records the target. The second layout binds the row so
        // findViewHolderForAdapterPosition can return it, and the !! fails if it is still unbound.
        list.scrollToPosition(position)
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun shownContent(chat: ChannelChatFragment, position: Int): CharSequence =
        rowView(chat, position).findViewById<TextView>(R.id.tvContent).text

    private fun shownText(chat: ChannelChatFragment, position: Int): String? =
        runCatching { shownContent(chat, position).toString() }.getOrNull()

    /**
     * Advances the paused main looper's clock by 20 ms and runs whatever falls due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Lets the main looper run (its clock too, for frames and posts) until condition holds. */
    private fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // Real time bounds the wait. Each round both advances the looper and sleeps 20 ms, so
        // background threads get time to deliver.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: ${debug()}" }
            idle()
            Thread.sleep(20)
        }
    }

    /** What a timed-out wait reports of the page. */
    private var debug: () -> String = { "" }

    companion object {
        private const val ChannelMentionUserActivityName =
            "com.u17173.ark_client_android.page.channel.mention.user.ChannelMentionUserActivity"

        /**
         * A counter shared by all tests in the class. Each call gives the next number, e.g. the
         * first call returns 13900000001.
         */
        private var phones = 0

        private fun nextPhone() = "1390000%04d".format(++phones)
    }
}

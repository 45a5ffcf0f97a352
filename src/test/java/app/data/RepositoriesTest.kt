/*
 * ServiceHub's repositories and SocketManager are driven against the BackendServer that
 * AppUnderTest starts before each test. Each test logs in with its own phone number, so accounts
 * never collide between tests, and tearDown disconnects the socket so no connection outlives a
 * test. login() has to come before any authenticated call: it stores the returned token in
 * UserSession, and the repositories' requests carry that token.
 */
package app.data

import chat.socket.SocketManager
import com.u17173.ark_client_android.start.AppUnderTest
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.LoginUser
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostServer
import app.net.ErrorReporter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import stubs.server.BackendServer
import java.util.concurrent.atomic.AtomicReference

/**
 * The app's repositories (ServiceHub) and socket (SocketManager), as App joins them, against the stand-in backend:
 * a user logged in with a phone code, as the login page does (its token in the session).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RepositoriesTest {

    private lateinit var backend: BackendServer
    /**
     * A getter, so ServiceHub.instance is read again on each access rather than captured once.
     */
    private val hub get() = ServiceHub.instance

    @Before
    fun setUp() {
        AppUnderTest.start()
        backend = AppUnderTest.server
    }

    @After
    fun tearDown() = SocketManager.disconnect()

    /**
     * Requests a code, reads back the code the backend last issued to that phone, logs in with it,
     * and only after the call returns saves the token, so later calls act as this user.
     */
    private fun login(phone: String): LoginUser = runBlocking {
        hub.userRepository.sendVerifyCode(phone, "CN")
        hub.userRepository.loginByThirdParty(phone, backend.lastVerifyCode(phone)!!, "CN")
    }.also { UserSession.saveToken(it.token) }

    @Test
    fun phoneCodeLoginThenReadUser() {
        val login = login("13804000001")

        val user = runBlocking { hub.userRepository.getCurrentUser() }
        assertEquals(login.user.id, user.id)
        // The phone comes back masked, with the middle four digits replaced by asterisks.
        assertEquals("138****0001", user.phoneText)
        assertFalse(user.hasUpdatedProfile)
    }

    @Test
    fun serverCategoryChannelMessagePage() {
        login("13804000002")
        val server = runBlocking { hub.serverRepository.createServer(PostServer(title = "Test server")) }
        val category = runBlocking { hub.channelRepository.getChannelGroup(server.id!!, "Talk") }
        val channel = runBlocking { hub.channelRepository.createChannel(category.id!!, CreateChannelBody("general")) }
        // The message is posted through editMessage with both trailing arguments null; the page
        // read afterwards holds exactly this one message.
        val sent = runBlocking { hub.messageRepository.editMessage(channel.id!!, PostMessage(content = "hello", nonce = "n1"), null, null) }

        val page = runBlocking { hub.messageRepository.getAllMessages(channel.id!!, 40, null, null, null) }
        assertEquals(listOf(sent.id), page.data!!.map { it.id })
        assertEquals("hello", page.data!![0].content)
        val groups = runBlocking { hub.serverRepository.getChannelGroupList2(server.id!!) }
        // The new channel is listed under the category it was created in, found by id among all
        // the groups.
        assertEquals(listOf("general"), groups.first { it.id == category.id }.items.map { it.title })
    }

    @Test
    fun otherUsersMessageReachesServerChannelAsNewMessage() {
        val owner = login("13804000003")
        // Saving the owner as the app's user is what lets the socket tell the later message apart
        // as another user's.
        UserSession.saveUser(owner.user)
        val server = runBlocking { hub.serverRepository.createServer(PostServer(title = "Test server")) }
        // A new server already has a group with a channel; the test posts into the first one.
        val channel = runBlocking { hub.serverRepository.getChannelGroupList2(server.id!!) }.first().items.first()
        // The invite code is what the second account uses below to open the server.
        val code = runBlocking { hub.serverRepository.getInviteCode(server.id!!) }.inviteCode!!
        SocketManager.connect(owner.token)
        val received = AtomicReference<Message>()
        SocketManager.serverChannel!!.joinChannel(server.id!!)
        // Only type-0 messages are kept; AtomicReference makes the value set in the callback
        // visible to the polling on the test's side.
        SocketManager.serverChannel!!.onNewMessage(server.id!!) { if (it.type == 0) received.set(it) }
        // Polls until a presence_state broadcast on the server topic reaches at least one
        // subscriber, proving the join landed before anything is sent.
        AppUnderTest.waitFor("the join") { backend.broadcast("server:${server.id}", "presence_state", null) > 0 }

        // the other user's requests carry their token; the app's user stays the owner, whose ServerChannel drops own messages
        val other = login("13804000004")
        // The second account opens the server with the invite code, then posts a message that
        // mentions the owner by id.
        runBlocking {
            hub.serverRepository.getServerDetail(server.id!!, code)
            hub.messageRepository.editMessage(channel.id!!, PostMessage(content = "hi <@!${owner.user.id}>", nonce = "n2"), null, null)
        }

        AppUnderTest.waitFor("new_message") { received.get() != null }
        assertEquals(other.user.id, received.get().user?.id)
        // The mention markup in the content arrives resolved to the owner in mentionUsers.
        assertEquals(owner.user.id, received.get().mentionUsers!![0].id)
    }

    @Test
    fun wrongVerifyCodeGivesTheErrorTheLoginPageShows() {
        runBlocking { hub.userRepository.sendVerifyCode("13804000005", "CN") }
        // Picks a code certain to differ from the issued one: 000000, unless that was issued, then
        // 111111.
        val wrong = if (backend.lastVerifyCode("13804000005") == "000000") "111111" else "000000"

        val error = assertThrows(HttpException::class.java) {
            runBlocking { hub.userRepository.loginByThirdParty("13804000005", wrong, "CN") }
        }
        assertEquals(422, error.code())
        // report turns the HTTP error into the toast the login page shows; waitFor polls because
        // the toast need not be up the moment report returns.
        ErrorReporter.report(error)
        AppUnderTest.waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "发生了奇怪的错误：验证码错误" }
    }
}

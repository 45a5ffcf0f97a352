package stubs.server

import app.api.ChannelCategoryApi
import app.api.MessageApi
import app.api.ServerApi
import app.api.UserApi
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.syvonia.imsocket.Envelope
import com.syvonia.imsocket.Socket
import com.u17173.ark_data.model.CreateCategoryBody
import com.u17173.ark_data.model.CreateCategoryParams
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.CreateChannelParams
import com.u17173.ark_data.model.HttpError
import com.u17173.ark_data.model.JoinInviteCode
import com.u17173.ark_data.model.LoginUser
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/** The stand-in backend through the app's own Retrofit interfaces, as a user with a phone-code login. */
class BackendServerTest {

    private val server = BackendServer()
    private val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private var socket: Socket? = null

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() {
        socket?.disconnect()
        server.shutdown()
    }

    private fun retrofit(token: String?): Retrofit = Retrofit.Builder()
        .baseUrl(server.apiUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            token?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    private inline fun <reified T> api(token: String?): T = retrofit(token).create(T::class.java)

    private fun login(phone: String): LoginUser {
        val users = api<UserApi>(null)
        assertTrue(users.sendVerifyCode(phone, "CN").execute().body()!!.data.success)
        return users.registerAndLogin(phone, server.lastVerifyCode(phone)!!, "CN").execute().body()!!
    }

    private fun createServer(token: String): String =
        api<ServerApi>(token).createServer(PostServer(title = "Test server")).execute().body()!!.data.id!!

    @Test
    fun phoneCodeLoginThenReadUser() {
        val login = login("13800000001")
        assertEquals("register", login.action)
        val user = api<UserApi>(login.token).getUser().execute().body()!!
        assertEquals(login.user.id, user.id)
        assertEquals("138****0001", user.phoneText)
        assertFalse(user.hasUpdatedProfile)
        assertEquals("login", login("13800000001").action)
        assertEquals(401, api<UserApi>(null).getUser().execute().code())
    }

    @Test
    fun serverCategoryChannelMessagePage() {
        val token = login("13800000002").token
        val serverId = createServer(token)
        val categories = api<ChannelCategoryApi>(token)
        val category = categories.createCategory(serverId, CreateCategoryParams(CreateCategoryBody("Talk"))).execute().body()!!.data
        val channel = categories.createChannel(category.id!!, CreateChannelParams(CreateChannelBody("general"))).execute().body()!!.data
        val messages = api<MessageApi>(token)
        val sent = messages.sendMessage(channel.id!!, PostMessage(content = "hello", nonce = "n1")).execute().body()!!.data
        assertEquals("hello", sent.content)

        val page = messages.getChannelMessages(channel.id!!, 40, null, null, null, null).execute().body()!!
        assertEquals(listOf(sent.id), page.data!!.map { it.id })
        assertEquals("n1", page.data!![0].clientId)
        assertNull(page.metadata!!.before)
        val listed = api<ServerApi>(token).getServerCategories(serverId).execute().body()!!.data
        assertTrue(listed.categories.any { c -> c.title == "Talk" && c.channels!!.any { it.title == "general" } })
    }

    @Test
    fun otherUsersMessageReachesSocketAsNewMessage() {
        val owner = login("13800000003")
        val serverId = createServer(owner.token)
        val channelId = api<ServerApi>(owner.token).getServerCategories(serverId).execute().body()!!.data.categories[0].channels!![0].id!!
        val code = api<ServerApi>(owner.token).getInviteCode(serverId).execute().body()!!.data.inviteCode!!

        val received = AtomicReference<Envelope>()
        val eventLatch = CountDownLatch(1)
        val joinLatch = CountDownLatch(1)
        socket = Socket(server.socketUrl + "?token=" + owner.token).apply { connect() }
        val channel = socket!!.chan("server:$serverId", ObjectMapper().readTree("{}"))
        channel.on("new_message") { envelope ->
            if (envelope.payload.get("content").get("type").asInt() == 0) {
                received.set(envelope)
                eventLatch.countDown()
            }
        }
        channel.join().receive("ok") { joinLatch.countDown() }
        assertTrue("join reply", joinLatch.await(5, TimeUnit.SECONDS))

        val other = login("13800000004")
        assertTrue(api<ServerApi>(other.token).joinServerByInvite(serverId, JoinInviteCode(code)).execute().body()!!.data.isJoined!!)
        api<MessageApi>(other.token).sendMessage(channelId, PostMessage(content = "hi <@!${owner.user.id}>", nonce = "n2")).execute()

        assertTrue("new_message", eventLatch.await(5, TimeUnit.SECONDS))
        val content = received.get().payload.get("content")
        assertEquals(other.user.id, content.get("user").get("id").asText())
        assertEquals(owner.user.id, content.get("mentions").get(0).get("id").asText())
    }

    @Test
    fun wrongVerifyCodeGivesErrorAnswer() {
        val users = api<UserApi>(null)
        users.sendVerifyCode("13800000005", "CN").execute()
        val wrong = if (server.lastVerifyCode("13800000005") == "000000") "111111" else "000000"
        val response = users.registerAndLogin("13800000005", wrong, "CN").execute()
        assertEquals(422, response.code())
        val error = gson.fromJson(response.errorBody()!!.string(), HttpError::class.java)
        assertEquals("验证码错误", error.message)
        assertNull(error.redirectAction)
    }
}

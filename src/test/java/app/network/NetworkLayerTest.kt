/*
 * Checks that the network stack built through GlobalConfigModule reads snake_case JSON into
 * camel-case fields, sends every request with the session's Bearer token and a URL-encoded user
 * agent, and ends the session on a 401. setUp must start the MockWebServer before the builder
 * runs, so the base URL points at it, and it seeds UserSession with the token and user that both
 * tests rely on. Each test then builds UserRepositoryImpl over the Retrofit that RetrofitProvider
 * hands out after init, queues canned responses and reads back what the server recorded.
 */
package app.network

import android.app.Application
import android.os.Build
import app.config.CacheFactory
import app.config.GsonSetup
import app.api.UserApi
import app.data.UserSession
import app.remote.api.UserRepositoryImpl
import app.config.OkHttpSetup
import com.u17173.ark_client_android.page.user.verifycode.VerifyCodeActivity
import org.junit.Assert.assertThrows
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import com.syvonia.scaffold.common.config.modlue.GlobalConfigModule
import com.u17173.ark_data.model.User
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.URLEncoder

/**
 * Gson, OkHttp and Retrofit built by GlobalConfigModule as AppConfig sets it up (GsonSetup, OkHttpSetup,
 * CacheFactory), against a MockWebServer on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port; server.url("/") only works after start, which
        // is why this line runs before the builder.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The builder chain must finish with init() before the tests read
        // RetrofitProvider.getInstance().retrofit, which they expect to be the Retrofit made from
        // this configuration.
        GlobalConfigModule.newBuilder()
            .application(app)
            .gson(GsonSetup())
            .baseUrl(server.url("/").toString())
            .okHttpClient(OkHttpSetup())
            .cacheFactory(CacheFactory(app))
            .builder()
            .init()
        // The first test reads this token back from the Authorization header, and the second
        // expects the 401 to clear both the token and the user.
        UserSession.saveToken("token-1")
        UserSession.saveUser(User(username = "ann", id = "7"))
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun eachRequestCarriesUserAgentAndBearerToken() = runBlocking {
        // MockWebServer answers in queue order, so the first call gets phone_text and the second
        // gets has_updated_profile.
        server.enqueue(MockResponse().setBody("""{"username":"ann","id":"7","phone_text":"138****0000"}"""))
        server.enqueue(MockResponse().setBody("""{"username":"ann","id":"7","has_updated_profile":true}"""))

        // The app's ServiceHub took the Retrofit of App.onCreate (the app's own address): the repository is built on the
        // Retrofit that this test's GlobalConfigModule made, as ServiceHub builds it.
        val users = UserRepositoryImpl(RetrofitProvider.getInstance().retrofit.create(UserApi::class.java))
        val first = users.getCurrentUser()
        val second = users.getCurrentUser()

        // GsonSetup's snake_case names fill the camel-case fields.
        assertEquals("138****0000", first.phoneText)
        assertEquals(true, second.hasUpdatedProfile)
        // The expected user agent is rebuilt from the installed version name and the Build fields,
        // then URL-encoded as UTF-8, where a space becomes "+" and ";" becomes "%3B".
        val versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        val userAgent = URLEncoder.encode(
            "Ark_$versionName(Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL} Build/${Build.BRAND}${Build.MODEL}; wv)",
            "UTF-8"
        )
        // takeRequest hands back recorded requests in arrival order and blocks until one is there,
        // so two takes match the two calls above.
        repeat(2) {
            val request = server.takeRequest()
            assertEquals("GET /user HTTP/1.1", request.requestLine)
            assertEquals("Bearer token-1", request.getHeader("Authorization"))
            assertEquals(userAgent, request.getHeader("User-Agent"))
        }
    }

    @Test
    fun unauthorizedAnswerEndsTheSession() {
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"message":"unauthorized"}"""))

        val users = UserRepositoryImpl(RetrofitProvider.getInstance().retrofit.create(UserApi::class.java))
        // Retrofit raises HttpException for a non-2xx answer from a suspend call; assertThrows
        // takes a plain lambda, so runBlocking goes inside it.
        assertThrows(HttpException::class.java) { runBlocking { users.getCurrentUser() } }

        assertEquals("", UserSession.getToken())
        assertNull(UserSession.getUser())
        assertNull(UserSession.getUserId())
        // nextStartedActivity yields the latest intent started on the application, here the
        // verify-code page opened when the session ended.
        assertEquals(VerifyCodeActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }
}

package app.network

import android.app.Application
import android.os.Build
import app.api.UserApi
import app.config.CacheFactory
import app.config.GsonSetup
import app.config.OkHttpSetup
import app.data.UserSession
import com.syvonia.scaffold.common.config.modlue.GlobalConfigModule
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import com.u17173.ark_data.model.User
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
 * The OkHttp client and Retrofit as the app sets them up (GlobalConfigModule with GsonSetup, OkHttpSetup and
 * CacheFactory, as AppConfig does) against a MockWebServer on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        GlobalConfigModule.newBuilder()
            .application(app)
            .gson(GsonSetup())
            .baseUrl(server.url("/").toString())
            .okHttpClient(OkHttpSetup())
            .cacheFactory(CacheFactory(app))
            .builder()
            .init()
        UserSession.saveToken("token-1")
        UserSession.saveUser(User(username = "ann", id = "7"))
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun userApi(): UserApi = RetrofitProvider.getInstance().retrofit.create(UserApi::class.java)

    @Test
    fun eachRequestCarriesUserAgentAndBearerToken() {
        server.enqueue(MockResponse().setBody("""{"username":"ann","id":"7","phone_text":"138****0000"}"""))
        server.enqueue(MockResponse().setBody("""{"username":"ann","id":"7"}"""))

        val user = userApi().getUser().execute().body()!!
        userApi().getUser().execute()

        // Snake-case JSON fields land in the camel-case model fields.
        assertEquals("138****0000", user.phoneText)
        val versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        val userAgent = URLEncoder.encode(
            "Ark_$versionName(Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL} Build/${Build.BRAND}${Build.MODEL}; wv)",
            "UTF-8"
        )
        repeat(2) {
            val request = server.takeRequest()
            assertEquals("/user", request.path)
            assertEquals("Bearer token-1", request.getHeader("Authorization"))
            assertEquals(userAgent, request.getHeader("User-Agent"))
        }
    }

    @Test
    fun unauthorizedAnswerClearsTheSession() {
        server.enqueue(MockResponse().setResponseCode(401))

        val response = userApi().getUser().execute()

        assertEquals(401, response.code())
        assertEquals("", UserSession.getToken())
        assertNull(UserSession.getUser())
        assertNull(UserSession.getUserId())
    }
}

package com.u17173.ark_client_android.start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.data.ServiceHub
import androidx.startup.InitializationProvider
import app.env.ApiUrl
import app.env.CdnUrl
import app.env.HostUrl
import app.env.SocketUrl
import app.util.PlatformSettings
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.BackendServer
import java.time.Duration

/**
 * The app as a test runs it: App (the manifest's application) against one stand-in backend (stubs.server.BackendServer)
 * for the test process. The app reads its addresses once, in App.onCreate (AppConfig's Retrofit, ServiceHub), so a
 * test class points them at the backend before it first reads the application (@LazyApplication(ON)): start().
 */
object AppUnderTest {

    val server: BackendServer by lazy { BackendServer().apply { start() } }

    /**
     * Points the app's default platform (3) and its uploads at the backend, then creates the application and, as the system does at a
     * process start, the manifest's start-up provider (WorkManager's initialiser), which Robolectric only makes when
     * asked. The device is online (WorkManager's network constraint wants a validated network). Drains the pages
     * started before.
     */
    fun start(): Application {
        ApiUrl.fromIndex(3).url = server.apiUrl
        HostUrl.fromIndex(3).url = server.url()
        CdnUrl.fromIndex(3).url = server.cdnUrl
        SocketUrl.fromIndex(3).url = server.socketUrl
        val app = RuntimeEnvironment.getApplication()
        PlatformSettings.getInstance(app).putString(BackendServer.SERVER_URL_SETTING, server.url())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        while (shadowOf(app).nextStartedActivity != null) continue
        return app
    }

    /** Runs the main looper's due tasks until condition holds (background calls post their results to it). */
    fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Lets the main looper's clock run on (the splash's one-second wait). */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The next page the app starts, waited for. */
    fun nextPage(): Intent {
        var intent: Intent? = null
        waitFor("the next page") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    /** Opens the page that intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A phone-code login through the app's repository, as the login page does it: the login's token. */
    fun login(phone: String): String = runBlocking {
        val users = ServiceHub.instance.userRepository
        users.sendVerifyCode(phone, "CN")
        users.loginByThirdParty(phone, server.lastVerifyCode(phone)!!, "CN").token
    }

    /** One of the app's Retrofit interfaces on the backend, as the user of the token (snake_case JSON, as the app's). */
    inline fun <reified T> api(token: String): T = Retrofit.Builder()
        .baseUrl(server.apiUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create(
            GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
        .build()
        .create(T::class.java)
}

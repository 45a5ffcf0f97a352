package com.u17173.ark_client_android.page

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.api.UserApi
import app.config.CacheFactory
import app.config.GsonSetup
import app.data.UserSession
import app.network.UserAgentInterceptor
import app.util.PlatformSettings
import com.syvonia.scaffold.common.config.modlue.GlobalConfigModule
import com.syvonia.scaffold.common.config.modlue.NetWorkModule
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import okhttp3.OkHttpClient
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

/**
 * The app against the stand-in backend, for the screen tests: one backend for the process (the app keeps its
 * addresses and Retrofit in singletons), a new user logged in for each test.
 */
object ScreenTestSupport {

    val app: Application get() = RuntimeEnvironment.getApplication()

    val backend: BackendServer by lazy { BackendServer().apply { start() } }

    /**
     * Points the app at the backend (PlatformSettings "server_url"), sets up Gson, OkHttp and Retrofit as the app does
     * (GsonSetup, the session's bearer token through UserAgentInterceptor) and logs in with a new phone number.
     */
    fun startApp(phone: String): BackendServer {
        PlatformSettings.getInstance(app).putString(BackendServer.SERVER_URL_SETTING, backend.url())
        GlobalConfigModule.newBuilder()
            .application(app)
            .gson(GsonSetup())
            .baseUrl(backend.apiUrl)
            .okHttpClient(object : NetWorkModule.OkHttpClientConfiguration {
                override fun config(context: Context, builder: OkHttpClient.Builder) {
                    builder.addInterceptor(UserAgentInterceptor())
                }
            })
            .cacheFactory(CacheFactory(app))
            .builder()
            .init()
        val users = RetrofitProvider.getInstance().retrofit.create(UserApi::class.java)
        users.sendVerifyCode(phone, "CN").execute()
        val login = users.registerAndLogin(phone, backend.lastVerifyCode(phone)!!, "CN").execute().body()!!
        UserSession.saveToken(login.token)
        UserSession.saveUser(login.user)
        return backend
    }

    /**
     * Runs the main looper until the condition holds: the screens load on background threads and post back.
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /**
     * Lays the list out on a phone-sized area, so its rows exist, and hands back the row at the position.
     */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}

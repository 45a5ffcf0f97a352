package com.u17173.ark_client_android.page

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.ServiceHub
import app.data.UserSession
import app.env.ApiUrl
import app.env.CdnUrl
import app.env.HostUrl
import app.env.SocketUrl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

/**
 * The app (App, the manifest's application) against the stand-in backend, for the screen tests: one backend for the
 * test process. The app reads its addresses once, in App.onCreate, so the test classes create the application lazily
 * (@LazyApplication(ON)) and startApp points the addresses at the backend first.
 */
object ScreenTestSupport {

    val backend: BackendServer by lazy { BackendServer().apply { start() } }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Points the app's default platform (3) at the backend, creates the application and logs in with a new phone number
     * through the app's repository, as the login page does.
     */
    fun startApp(phone: String): BackendServer {
        ApiUrl.fromIndex(3).url = backend.apiUrl
        HostUrl.fromIndex(3).url = backend.url()
        CdnUrl.fromIndex(3).url = backend.cdnUrl
        SocketUrl.fromIndex(3).url = backend.socketUrl
        app
        val login = runBlocking {
            val users = ServiceHub.instanceHolder.userRepository
            users.sendVerifyCode(phone, "CN")
            users.loginByThirdParty(phone, backend.lastVerifyCode(phone)!!, "CN")
        }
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

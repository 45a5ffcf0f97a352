package com.u17173.ark_client_android.page

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.ServiceHub
import app.data.UserSession
import com.u17173.ark_client_android.start.AppUnderTest
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer

/**
 * The screen tests' app: App against the stand-in backend (AppUnderTest; the test classes create the application
 * lazily, @LazyApplication(ON)), with a new user logged in.
 */
object ScreenTestSupport {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Starts the app on the backend and logs in with a new phone number through the app's repository, as the login
     * page does, keeping the token and the user in the session.
     */
    fun startApp(phone: String): BackendServer {
        AppUnderTest.start()
        val backend = AppUnderTest.server
        val login = runBlocking {
            val users = ServiceHub.instanceHolder.userRepository
            users.sendVerifyCode(phone, "CN")
            users.loginByThirdParty(phone, backend.lastVerifyCode(phone)!!, "CN")
        }
        UserSession.saveToken(login.token)
        UserSession.saveUser(login.user)
        return backend
    }

    fun waitFor(what: String, condition: () -> Boolean) = AppUnderTest.waitFor(what, condition = condition)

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

package com.u17173.ark_client_android.page

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.data.ServiceHub
import app.data.UserSession
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.u17173.ark_client_android.R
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

    /** Taps an item of a bottom sheet's list, as a finger would. */
    fun pickSheetItem(sheet: QMUIBottomSheet, position: Int) =
        row(descendants(sheet.window!!.decorView).filterIsInstance<RecyclerView>().first(), position).performClick()

    /** The view and every view under it. */
    fun descendants(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { descendants(group.getChildAt(it)) } } ?: emptyList())

    /** The page the activity's navigation host shows, once it is a T with its view (MainActivity's chat host unless told). */
    inline fun <reified T : Fragment> shownPage(activity: FragmentActivity, what: String, hostId: Int = R.id.chatFragmentContent): T {
        var page: T? = null
        waitFor(what) {
            val host = activity.supportFragmentManager.findFragmentById(hostId) as NavHostFragment
            page = host.childFragmentManager.primaryNavigationFragment as? T
            page?.view != null
        }
        return page!!
    }

    /** The dialog page of MainActivity's chat host that is a T, once it has its view. */
    inline fun <reified T : Fragment> dialogPage(activity: FragmentActivity): T {
        var page: T? = null
        waitFor("the dialog page") {
            val host = activity.supportFragmentManager.findFragmentById(R.id.chatFragmentContent) as NavHostFragment
            page = host.childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()
            page?.view != null
        }
        return page!!
    }
}

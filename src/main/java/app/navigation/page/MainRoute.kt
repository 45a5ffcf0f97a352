/*
 * Reaches the main screen in three ways. Two of them go through the "/page/main" path chain, and
 * one builds an explicit Intent for MainActivity. All three use the same two keys for the load
 * flag and the invite code, so any change to a key must be made in every one of them.
 */
package app.navigation.page

import android.app.Activity
import android.content.Intent
import com.u17173.ark_client_android.page.main.MainActivity

interface MainRoute {

    companion object MainNavigator {

        /**
         * Both parameters have defaults, so calling navigate() with no arguments passes false for
         * the load flag.
         */
        fun navigate(isLoadData: Boolean = false, inviteCode: String = "") {
            f.a.a.b.e.a.c().a("/page/main")
                .H("is_load_data_params", isLoadData)
                .Q("invite_code_params", inviteCode)
                .B()
        }

        fun navigateFromActivity(
            activity: Activity,
            isLoadData: Boolean,
            inviteCode: String
        ) {
            // CLEAR_TOP closes any activities that sit above an existing MainActivity in the task,
            // and NEW_TASK lets the launch start a task if needed.
            val intent = Intent(activity, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("is_load_data_params", isLoadData)
                putExtra("invite_code_params", inviteCode)
            }
            // Starts through the activity passed in, so this path needs a live Activity, unlike
            // the chain used by the other two methods.
            activity.startActivity(intent)
        }

        /**
         * 以 CLEAR_TOP 与 NEW_TASK 标志打开MainActivity
         */
        fun navigateClearTask(isLoadData: Boolean = false, inviteCode: String = "") {
            f.a.a.b.e.a.c().a("/page/main")
                .o(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .o(Intent.FLAG_ACTIVITY_NEW_TASK)
                .H("is_load_data_params", isLoadData)
                .Q("invite_code_params", inviteCode)
                .B()
        }
    }
}

/*
 * Offers two entries: navigate() sends the path "/page/user/verifyCode" through the chain, while
 * navigateFromActivity builds an explicit Intent for VerifyCodeActivity.
 */
package app.navigation.page

import android.app.Activity
import android.content.Intent
import com.u17173.ark_client_android.page.user.verifycode.VerifyCodeActivity

interface VerifyCodeRoute {

    companion object VerifyCodeNavigator {

        fun navigate() {
            f.a.a.b.e.a.c().a("/page/user/verifyCode").B()
        }

        fun navigateFromActivity(activity: Activity) {
            val intent = Intent(activity, VerifyCodeActivity::class.java).apply {
                // CLEAR_TASK with NEW_TASK empties the task first, leaving the verify screen as
                // the only activity in it.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        }
    }
}

/*
 * Launches StartGuideActivity directly with an explicit Intent from the given activity, without
 * using the path chain.
 */
package app.navigation.page

import android.app.Activity
import android.content.Intent
import com.u17173.ark_client_android.page.user.guide.StartGuideActivity

interface StartGuideRoute {

    companion object StartGuideNavigator {

        fun navigate(activity: Activity) {
            val intent = Intent(activity, StartGuideActivity::class.java).apply {
                // CLEAR_TASK only takes effect together with NEW_TASK. Together they empty the
                // current task, so Back cannot return to earlier screens.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        }
    }
}

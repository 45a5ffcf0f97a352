package app.upgrade

import android.content.Context
import com.tencent.bugly.Bugly
import com.tencent.bugly.BuglyStrategy

/**
 * Bugly, which UpgradeChecker asks for new versions, set up with the channel the package was built for.
 */
object Upgrade {

    fun init(context: Context, channel: String) {
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false, BuglyStrategy().setAppChannel(channel))
    }
}

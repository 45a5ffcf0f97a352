/*
 * Shows short toasts using the application held by AppManager.instance. showRes first resolves the
 * string resource through ResourcesUtil.
 */
package app.util

import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.StringRes
import com.syvonia.scaffold.common.config.AppManager
import com.syvonia.scaffold.utils.ResourcesUtil

class ToastUtils {

    companion object {
        @JvmStatic
        fun showRes(@StringRes res : Int) {
            Toast.makeText(AppManager.instance.app, ResourcesUtil.getString(res), Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun showMessage(msg : String) {
            // An empty message returns early, so no blank toast appears.
            if (TextUtils.isEmpty(msg)) {
                return
            }
            Toast.makeText(AppManager.instance.app, msg, Toast.LENGTH_SHORT).show()
        }
    }
}

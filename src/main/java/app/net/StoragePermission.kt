/*
 * Passes the external storage read and write permissions into a reactive chain for a fragment or
 * activity, and runs the given action when the chain emits true. When it emits false, a toast asks
 * the user to enable storage permission in settings.
 */
package app.net

import android.Manifest
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.util.ToastUtils
import io.reactivex.functions.Consumer

private fun showPermissionRequest(activity: FragmentActivity, method: () -> Unit) {
    f.w.a.b(activity)
            .n(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .`as`(f.z.a.e_2.a(f.z.a.h0.c.b.i(activity, Lifecycle.Event.ON_DESTROY)))
            .subscribe(object : Consumer<Boolean> {
                override fun accept(b: Boolean) {
                    if (b) {
                        method()
                    } else {
                        ToastUtils.showMessage("请您在设置中打开存储权限，否则无法使用")
                    }
                }
            })
}

fun Fragment.requestStoragePermission(method: () -> Unit) {
    // requireActivity throws if the fragment is not attached, so call this only while it is
    // attached.
    val activity = requireActivity()
    showPermissionRequest(activity, method)
}

fun FragmentActivity.requestStoragePermission(method: () -> Unit) {
    showPermissionRequest(this, method)
}

// Stands in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions) under its lost name: b(activity or
// fragment); n(permissions...) = request and q(activity, permissions...) each emit whether every permission is
// granted. The stand-in shows no system dialog: it reports the permissions as they are granted now.
package f.w.a

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class b private constructor(private val context: () -> Context) {

    constructor(activity: FragmentActivity) : this({ activity })

    constructor(fragment: Fragment) : this({ fragment.requireContext() })

    fun n(vararg permissions: String): Observable<Boolean> = granted(context(), permissions)

    fun q(activity: Activity, vararg permissions: String): Observable<Boolean> = granted(activity, permissions)

    private fun granted(context: Context, permissions: Array<out String>): Observable<Boolean> =
        Observable.just(permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        })
}

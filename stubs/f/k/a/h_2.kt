// Stands in for ImmersionBar (com.gyf.immersionbar.ImmersionBar, com.geyifeng.immersionbar:immersionbar) under its
// lost name: g0(activity) / h0(fragment) = with, K(fits) = fitsSystemWindows, b0(dark) = statusBarDarkFont, C() = init, f(fragment) = destroy; hands on to
// it.
package f.k.a

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar

class h_2 private constructor(private val bar: ImmersionBar) {

    fun K(fits: Boolean): h_2 = apply { bar.fitsSystemWindows(fits) }

    fun b0(darkFont: Boolean): h_2 = apply { bar.statusBarDarkFont(darkFont) }

    fun C() = bar.init()

    companion object {
        @JvmStatic
        fun g0(activity: Activity): h_2 = h_2(ImmersionBar.with(activity))

        @JvmStatic
        fun h0(fragment: Fragment): h_2 =
            h_2(if (fragment is DialogFragment) ImmersionBar.with(fragment) else ImmersionBar.with(fragment))

        @JvmStatic
        fun f(fragment: Fragment) = ImmersionBar.destroy(fragment)
    }
}

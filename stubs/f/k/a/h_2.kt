// Stands in for ImmersionBar (com.gyf.immersionbar.ImmersionBar, com.geyifeng.immersionbar:immersionbar) under its
// lost name: g0(activity) = with, b0(dark) = statusBarDarkFont, C() = init; hands on to it.
package f.k.a

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

class h_2 private constructor(private val bar: ImmersionBar) {

    fun b0(darkFont: Boolean): h_2 = apply { bar.statusBarDarkFont(darkFont) }

    fun C() = bar.init()

    companion object {
        @JvmStatic
        fun g0(activity: Activity): h_2 = h_2(ImmersionBar.with(activity))
    }
}

// Stands in for MagicIndicator's ViewPagerHelper under its lost name: a(indicator, pager) = bind; hands on to it.
package i.a.a.a

import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

object c {
    @JvmStatic
    fun a(magicIndicator: MagicIndicator, viewPager: ViewPager) = ViewPagerHelper.bind(magicIndicator, viewPager)
}

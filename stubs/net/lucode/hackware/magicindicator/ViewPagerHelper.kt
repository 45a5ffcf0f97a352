// Stands in for MagicIndicator's ViewPagerHelper (net.lucode.hackware.magicindicator.ViewPagerHelper): bind() forwards
// a ViewPager's page events to the indicator.
package net.lucode.hackware.magicindicator

import androidx.viewpager.widget.ViewPager

/**
 * Adds one pager listener that relays every scroll, selection and state event to the indicator.
 */
object ViewPagerHelper {
    @JvmStatic
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator.onPageScrollStateChanged(state)
            }
        })
    }
}

/*
 * Pages a ViewPager between exactly two views built elsewhere: the channel view at position 0 and
 * the intro view at any other position. The same instances are added to the container when a page
 * is instantiated and removed when it is destroyed, and they are never recreated.
 */
package com.u17173.ark_client_android.page.server.adpter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class ServerPageAdapter(
        private val serverChannelView: View,
        private val serverIntroView: View,
) : PagerAdapter() {

    override fun getCount(): Int {
        return 2
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The key object for each page is the view itself, so equality with the view identifies
        // the page.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pageView = if (position == 0) {
            container.addView(serverChannelView)
            serverChannelView
        } else {
            container.addView(serverIntroView)
            serverIntroView
        }
        return pageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }
}

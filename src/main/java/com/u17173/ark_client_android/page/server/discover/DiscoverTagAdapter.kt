/*
 * Supplies one DiscoverListFragment per Tag to the discover ViewPager, and the page count equals
 * the number of tags. Only the current page's fragment is resumed.
 */
package com.u17173.ark_client_android.page.server.discover

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.u17173.ark_client_android.page.server.discover.list.DiscoverListFragment
import com.u17173.ark_data.model.Tag

class DiscoverTagAdapter(fm: FragmentManager, private val tags: List<Tag>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = tags.size

    override fun getItem(position: Int): Fragment {
        // A tag with a null id yields a list fragment built with an empty string.
        return DiscoverListFragment.newInstance(tags[position].id ?: "")
    }

}

/*
 * Supplies the four pages of the start guide to a ViewPager. Each page is inflated from one layout
 * and filled with the title, info text and background image at its position. Titles and infos come
 * from string-array resources that are loaded on first use. Pages are added to and removed from
 * the container directly, and the page view itself is the object the pager tracks.
 */
package com.u17173.ark_client_android.page.user.guide

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.u17173.ark_client_android.R

class GuideAdapter(private val context: Context) : PagerAdapter() {

    private val titles by lazy { context.resources.getStringArray(R.array.guide_titles) }

    private val infos by lazy { context.resources.getStringArray(R.array.guide_infos) }

    private val drawableIds by lazy {
        arrayOf(
            R.drawable.guide_one,
            R.drawable.guide_two,
            R.drawable.guide_three,
            R.drawable.guide_four
        )
    }

    /**
     * The fixed count must not exceed the size of drawableIds or of either string array, or
     * instantiateItem fails with an index error.
     */
    override fun getCount(): Int = 4

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(context).inflate(R.layout.guide_view_page_start_item, container, false)
        view.findViewById<TextView>(R.id.tvTitle).setText(titles[position])
        view.findViewById<TextView>(R.id.tvInfo).setText(infos[position])

        val resId = drawableIds[position]
        view.findViewById<View>(R.id.guideView).setBackgroundResource(resId)
        container.addView(view)
        return view
    }
}

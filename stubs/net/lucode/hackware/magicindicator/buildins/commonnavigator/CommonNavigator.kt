// Stands in for MagicIndicator's CommonNavigator (…buildins.commonnavigator.CommonNavigator): a scrolling row of the
// adapter's title views that marks the selected page. The adapter's indicator is asked for and told the selected
// page, but not drawn.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Builds one title view per adapter item in a horizontal row and colours only the selected title;
 * unlike MagicIndicator's CommonNavigator, it never draws the adapter's indicator.
 */
class CommonNavigator(context: Context) : HorizontalScrollView(context), IPagerNavigator {

    var isAdjustMode = false

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private val titleContainer = LinearLayout(context).also { addView(it) }
    private val titles = ArrayList<IPagerTitleView>()
    private var indicator: IPagerIndicator? = null
    private var selected = 0

    override fun notifyDataSetChanged() {
        titleContainer.removeAllViews()
        titles.clear()
        val adapter = adapter ?: return
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i)
            titles.add(title)
            if (title is View) {
                val params = if (isAdjustMode) LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                titleContainer.addView(title, params)
            }
        }
        indicator = adapter.getIndicator(context)
        onPageSelected(selected.coerceAtMost(titles.size - 1).coerceAtLeast(0))
    }

    /**
     * Scroll offsets are dropped here, unlike the library, which slides its indicator and blends
     * title colours during a swipe.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        selected = position
        titles.forEachIndexed { i, title ->
            if (i == position) title.onSelected(i, titles.size) else title.onDeselected(i, titles.size)
        }
        indicator?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onAttachToMagicIndicator() = notifyDataSetChanged()

    override fun onDetachFromMagicIndicator() {}
}

// Stands in for MagicIndicator's adapter of tabs (…commonnavigator.abs.CommonNavigatorAdapter).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context

abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context?, index: Int): IPagerTitleView
    abstract fun getIndicator(context: Context?): IPagerIndicator?
}

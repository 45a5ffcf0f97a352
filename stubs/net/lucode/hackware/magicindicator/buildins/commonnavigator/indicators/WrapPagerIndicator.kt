// Stands in for MagicIndicator's WrapPagerIndicator (…commonnavigator.indicators.WrapPagerIndicator): holds the
// pill's colour and paddings; the stand-in navigator does not draw it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class WrapPagerIndicator(context: Context?) : View(context), IPagerIndicator {
    var horizontalPadding = 0
    var verticalPadding = 0
    var fillColor = 0

    override fun onPageSelected(position: Int) {}
}

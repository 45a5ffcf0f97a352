// Stands in for SmartRefreshLayout 1.x's ClassicsFooter (com.scwang.smartrefresh:SmartRefreshLayout, not served). The
// stand-in layout shows no footer (see SmartRefreshLayout), so this is an empty view. t(size) is setDrawableSize under
// its lost name.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.widget.RelativeLayout
import com.scwang.smartrefresh.layout.api.RefreshFooter

class ClassicsFooter(context: Context) : RelativeLayout(context), RefreshFooter {

    /** The arrow and progress drawables' size in dp; the stand-in draws neither. */
    fun t(size: Float): ClassicsFooter = this
}

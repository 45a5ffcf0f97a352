// Stands in for SmartRefreshLayout 1.x's ClassicsHeader (com.scwang.smartrefresh:SmartRefreshLayout, not served). The
// stand-in layout shows no header (see SmartRefreshLayout), so this is an empty view.
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.widget.RelativeLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader

class ClassicsHeader(context: Context) : RelativeLayout(context), RefreshHeader

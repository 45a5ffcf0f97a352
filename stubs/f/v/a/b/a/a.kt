// Stands in for SmartRefreshLayout 1.x's api package (com.scwang.smartrefresh.layout.api, see the stand-in of that name)
// under its lost name f.v.a.b.a: a = DefaultRefreshFooterCreator, whose a(context, layout) = createRefreshFooter;
// b = DefaultRefreshHeaderCreator, whose a(context, layout) = createRefreshHeader; f_2 = RefreshFooter,
// g_2 = RefreshHeader, j_2 = RefreshLayout.
package f.v.a.b.a

import android.content.Context
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout

typealias f_2 = RefreshFooter

typealias g_2 = RefreshHeader

typealias j_2 = RefreshLayout

interface a : DefaultRefreshFooterCreator {
    fun a(context: Context, layout: j_2): f_2

    override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter = a(context, layout)
}

interface b : DefaultRefreshHeaderCreator {
    fun a(context: Context, layout: j_2): g_2

    override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader = a(context, layout)
}

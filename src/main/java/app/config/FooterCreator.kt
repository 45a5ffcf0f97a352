/*
 * Returns a ClassicsFooter for the given context, calling t(20f) on it before handing it back.
 */
package app.config

import android.content.Context
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import f.v.a.b.a.f_2
import f.v.a.b.a.j_2

object FooterCreator : f.v.a.b.a.a {

    override fun a(context: Context, layout: j_2): f_2 {
        return ClassicsFooter(context).apply {
            t(20f)
        }
    }
}

/*
 * Supplies a ClassicsHeader for a refresh layout, after first passing two color resources to that
 * layout through e.
 */
package app.config

import android.content.Context
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.u17173.ark_client_android.R
import f.v.a.b.a.b
import f.v.a.b.a.g_2
import f.v.a.b.a.j_2

object HeaderCreator : b {

    override fun a(context: Context, layout: j_2): g_2 {
        layout.e(R.color.base_black_5, android.R.color.white)//全局设置主题颜色
        return ClassicsHeader(context)
    }
}

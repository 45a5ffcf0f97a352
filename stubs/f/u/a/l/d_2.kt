// Stands in for QMUI's QMUIDisplayHelper (com.qmuiteam.qmui.util.QMUIDisplayHelper, com.qmuiteam:qmui) under its lost
// name: g(context) = getScreenHeight; hands on to it.
package f.u.a.l

import android.content.Context
import com.qmuiteam.qmui.util.QMUIDisplayHelper

object d_2 {

    @JvmStatic
    fun g(context: Context): Int = QMUIDisplayHelper.getScreenHeight(context)
}

// Stands in for QMUI's QMUIPopups (com.qmuiteam.qmui.widget.popup.QMUIPopups, com.qmuiteam:qmui) under its lost name:
// a = listPopup; hands on to it.
package f.u.a.m.f

import android.content.Context
import android.widget.AdapterView
import android.widget.BaseAdapter
import com.qmuiteam.qmui.widget.popup.QMUIPopups

object c {
    @JvmStatic
    fun a(context: Context?, width: Int, maxHeight: Int, adapter: BaseAdapter, listener: AdapterView.OnItemClickListener): b =
        b(QMUIPopups.listPopup(context, width, maxHeight, adapter, listener))
}

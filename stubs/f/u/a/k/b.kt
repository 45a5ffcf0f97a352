// Stands in for QMUI's QMUITouchableSpan (com.qmuiteam.qmui.span.QMUITouchableSpan, com.qmuiteam:qmui) under its
// lost name: j(widget) = onSpanClick; hands on to it.
package f.u.a.k

import android.view.View
import com.qmuiteam.qmui.span.QMUITouchableSpan

abstract class b(normalTextColor: Int, pressedTextColor: Int, normalBackgroundColor: Int, pressedBackgroundColor: Int) :
    QMUITouchableSpan(normalTextColor, pressedTextColor, normalBackgroundColor, pressedBackgroundColor) {

    abstract fun j(widget: View?)

    override fun onSpanClick(widget: View) = j(widget)
}

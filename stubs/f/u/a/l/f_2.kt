// Stands in for QMUI's QMUIKeyboardHelper (com.qmuiteam.qmui.util.QMUIKeyboardHelper, com.qmuiteam:qmui) under its lost
// name: a(view) = hideKeyboard, b(activity) = isKeyboardVisible, d(editText, delay) = showKeyboard; hands on to it.
package f.u.a.l

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.qmuiteam.qmui.util.QMUIKeyboardHelper

object f_2 {

    @JvmStatic
    fun a(view: View): Boolean = QMUIKeyboardHelper.hideKeyboard(view)

    @JvmStatic
    fun b(activity: Activity): Boolean = QMUIKeyboardHelper.isKeyboardVisible(activity)

    @JvmStatic
    fun d(editText: EditText, delay: Boolean) = QMUIKeyboardHelper.showKeyboard(editText, delay)
}

// Stands in for QMUI's QMUIPopup (com.qmuiteam.qmui.widget.popup.QMUIPopup, com.qmuiteam:qmui) under its lost name:
// C = animStyle, D = arrow, K = preferredDirection, O = shadow, I = radius, S = show(anchor), b = dismiss; hands on to it.
package f.u.a.m.f

import android.view.View
import com.qmuiteam.qmui.widget.popup.QMUIPopup

class b(val popup: QMUIPopup) {

    fun C(animStyle: Int): b = apply { popup.animStyle(animStyle) }

    fun D(arrow: Boolean): b = apply { popup.arrow(arrow) }

    fun K(direction: Int): b = apply { popup.preferredDirection(direction) }

    fun O(shadow: Boolean): b = apply { popup.shadow(shadow) }

    fun I(radius: Int): b = apply { popup.radius(radius) }

    fun S(anchor: View): b = apply { popup.show(anchor) }

    fun b() = popup.dismiss()
}

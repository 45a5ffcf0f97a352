package shared.common.ui.widget.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows a dialog fragment that pages keep and show again on each tap: one already showing is left as it is.
 */
object DialogShower {
    fun show(dialog: DialogFragment, fragmentManager: FragmentManager) {
        if (!dialog.isAdded) {
            dialog.showNow(fragmentManager, dialog.javaClass.simpleName)
        }
    }
}

package app.ark.client.core.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows a dialog fragment in a page's fragment manager.
 */
object DialogHelper {

    /**
     * Does nothing once the manager has saved its state (the page is going away), where a commit would throw.
     */
    @JvmStatic
    fun show(dialog: DialogFragment, fragmentManager: FragmentManager) {
        if (fragmentManager.isStateSaved) {
            return
        }
        dialog.show(fragmentManager, dialog.javaClass.simpleName)
    }
}

package markdown.span

import android.view.View

/**
 * Called when a link in rendered message text is tapped, with the link's destination.
 */
interface OnLinkClickListener {
    fun onLinkClick(view: View?, url: String?)
}

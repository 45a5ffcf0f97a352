package markdown.span

import android.view.View
import markup.node.Span

/**
 * Called when a mention (user, everyone, channel or role) in rendered message text is tapped, with its node: name
 * holds the id and size the kind.
 */
interface OnTagClickListener {
    fun onTagClick(mention: Span, view: View?)
}

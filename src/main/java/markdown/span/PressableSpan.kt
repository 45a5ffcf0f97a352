package markdown.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.markdown.style.LinkStyle

/**
 * Tappable text drawn in a LinkStyle's colours, the pressed ones while pressed is set. With an action (links,
 * mentions) a tap runs it; without one (spoilers) a tap flips pressed, showing or hiding the text.
 */
class PressableSpan(private val style: LinkStyle, private val action: ((View) -> Unit)? = null) : ClickableSpan() {

    var pressed = false

    override fun onClick(widget: View) {
        if (action != null) {
            action.invoke(widget)
        } else {
            pressed = !pressed
            widget.invalidate()
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = if (pressed) style.pressedTextColor else style.textColor
        ds.bgColor = if (pressed) style.pressedBackgroundColor else style.backgroundColor
        ds.isUnderlineText = false
    }
}

package app.markdown.style

/**
 * Colours of a tappable run of message text: its text and background, normal and pressed. Links and mentions are
 * pressed while held; spoiler text stays pressed (shown) once tapped, so a spoiler style hides its text by giving it
 * the background's colour.
 */
class LinkStyle(
    val textColor: Int,
    val pressedTextColor: Int,
    val backgroundColor: Int,
    val pressedBackgroundColor: Int
)

package app.chat.events

import java.io.Serializable

/**
 * Selects the main screen's bottom tab whose menu item id is ordinal.
 */
class OrdinalEvent(val ordinal: Int) : Serializable

package app.chat.events

import java.io.Serializable

/**
 * Whether the main screen was reopened with is_load_data set.
 */
class FlagEvent(val isLoadData: Boolean) : Serializable

package app.chat.events

import java.io.Serializable

/**
 * Opens the user's card.
 */
class UserIdEvent(val userId: String) : Serializable

package app.chat.events

import java.io.Serializable

/**
 * A user to mention in the input: id and display name. Posted with the names userId and username;
 * the chat reads the name as userName.
 */
class UserNameEvent(val userId: String, val username: String) : Serializable {
    val userName: String get() = username
}

/*
 * Serializable class with an empty body, so it carries no data.
 */
package app.chat.events

import java.io.Serializable

class ChatPing : Serializable {
}

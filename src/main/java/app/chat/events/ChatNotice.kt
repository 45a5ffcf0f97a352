/*
 * Serializable class with no fields or members, so it carries nothing.
 */
package app.chat.events

import java.io.Serializable

class ChatNotice : Serializable {
}

/*
 * Serializable class with no properties, so instances hold no data.
 */
package app.chat.events

import java.io.Serializable

class ChatTrigger : Serializable {
}

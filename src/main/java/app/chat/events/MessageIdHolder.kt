/*
 * Serializable wrapper carrying one message id string as messageId.
 */
package app.chat.events

import java.io.Serializable

class MessageIdHolder(val messageId: String): Serializable

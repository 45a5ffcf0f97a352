/*
 * Empty Serializable class with no fields, so instances carry no data.
 */
package app.chat.events

import java.io.Serializable

class ChatMarker : Serializable

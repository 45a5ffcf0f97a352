package app.chat.events

import java.io.Serializable

/**
 * Opens the server's homepage from the server settings sheet. Holds no data.
 */
class ServerHomepageEvent : Serializable

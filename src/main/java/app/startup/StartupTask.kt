package app.startup

import app.data.UserSession
import chat.socket.SocketManager

/**
 * The start's work before the splash opens the next page: a user who is still logged in (a stored token) gets the
 * real-time socket connected.
 */
object StartupTask {

    fun run() {
        val token = UserSession.instance.getToken()
        if (token.isNotEmpty()) {
            SocketManager.connect(token)
        }
    }
}

package app.startup

import app.chat.send.NotifyHelper
import app.data.UserSession
import app.push.PushUtil

/**
 * The start's work before the splash opens the next page: a user who is still logged in (a stored token) gets the
 * real-time socket connected, with the notifications of the user's channel (NotifyHelper), and the push alias bound.
 */
object StartupTask {

    fun run() {
        val token = UserSession.instance.getToken()
        if (token.isNotEmpty()) {
            NotifyHelper.setup()
            PushUtil.bindAlias(UserSession.instance.userId)
        }
    }
}

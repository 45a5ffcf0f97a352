package app.startup

import app.chat.send.NotifyHelper
import app.data.UserSession
import app.push.PushUtil

/**
 * The work for a logged-in user, run by the splash before it opens the next page (a stored token) and after each
 * login: the real-time socket connected, with the notifications of the user's channel (NotifyHelper), and the push
 * alias bound.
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

/*
 * Logs the user out by unbinding the push alias, clearing user, token, cookies and notifications,
 * then disconnecting the chat socket.
 */
package app.session

import app.chat.send.NotifyHelper
import app.data.UserSession
import app.push.PushUtil
import app.web.WebCookieManager

class LogoutHelper {
    companion object LogoutCompanion {
        fun logout() {
            UserSession.instance.apply {
                // Comes before clearUser, so it receives userId as held before clearing.
                PushUtil.unbindAlias(userId)
                clearUser()
                clearToken()
                WebCookieManager.getInstance().clearCookies()
                PushUtil.cancelAllNotifications()
                NotifyHelper.teardown()
            }
        }
    }
}

package lib.app.user.session

import app.data.UserSession

/**
 * The login session as the main page sees it: valid while a token is stored.
 */
class AppSession {

    fun isSessionValid(): Boolean = UserSession.getToken().isNotEmpty()
}

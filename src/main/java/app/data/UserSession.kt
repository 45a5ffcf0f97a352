/*
 * Holds the login token and the current user in a global in-memory cache, and also persists the
 * token through SPUtil so it can be recovered after the cache is emptied. Reads check the cache
 * first. The user and user id live only in the cache, so clearUser leaves the token alone and
 * clearToken leaves the user alone.
 */
package app.data

import android.text.TextUtils
import app.util.SPUtil
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.u17173.ark_data.model.User

object UserSession {

    private val cache by lazy { CacheProvider.getInstance().globalCache }

    /**
     * Callers reach the session as UserSession.instance and read token and userId as properties.
     */
    val instance: UserSession
        get() = this

    val token: String
        @JvmName("token") get() = getToken()

    val userId: String?
        @JvmName("userId") get() = getUserId()

    fun clearToken() {
        if (cache.containsKey("token")) {
            cache.remove("token")
        }
        if (SPUtil.getInstance().contains("token")) {
            SPUtil.getInstance().remove("token")
        }
    }

    fun clearUser() {
        if (cache.containsKey("user")) {
            cache.remove("user")
        }
        if (cache.containsKey("user_id")) {
            cache.remove("user_id")
        }
    }

    fun getToken(): String {
        // A cache hit wins; otherwise the SPUtil value is copied back into the cache and returned,
        // and with neither present the result is an empty string rather than null.
        return (if (cache.containsKey("token")) cache.get("token") as? String else null) ?: run {
            if (SPUtil.getInstance().contains("token")) {
                SPUtil.getInstance().getString("token").also {
                    cache.put("token", it)
                }
            } else {
                ""
            }
        }
    }

    fun getUser(): User? {
        return if (cache.containsKey("user")) cache.get("user") as? User else null
    }

    fun getUserId(): String? {
        return if (cache.containsKey("user_id")) cache.get("user_id") as? String else null
    }

    /**
     * Returns false when either id is null or empty, so a missing id never matches; null against
     * null gives false, and "42" against a stored "42" gives true.
     */
    fun isCurrentUser(userId: String?): Boolean =
        !(TextUtils.isEmpty(getUserId()) || TextUtils.isEmpty(userId)) && userId == getUserId()

    fun saveToken(token: String) {
        cache.put("token", token)
        SPUtil.getInstance().put("token", token)
    }

    fun saveUser(user: User) {
        cache.put("user", user)
        // user_id is written only when the user has an id.
        user.id?.let { cache.put("user_id", it) }
    }

}

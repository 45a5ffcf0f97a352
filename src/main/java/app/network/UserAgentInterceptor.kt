/*
 * Intercepts each request in the chain, pairing "Authorization" with a bearer value built from the
 * current UserSession token and "User-Agent" with a string describing app version and device. The
 * application and user-agent are resolved lazily, so the package lookup runs once and later
 * requests reuse the result.
 */
package app.network

import android.app.Application
import android.os.Build
import app.data.UserSession
import app.util.DebugLog
import com.syvonia.scaffold.common.config.AppManager
import okhttp3.Response as f0
import j.y
import java.net.URLEncoder

class UserAgentInterceptor : y {
    private val applicationLazy = lazy { AppManager.getInstance().app }

    val application: Application
        get() = applicationLazy.value

    /**
     * URL-encoding turns e.g. "Ark_1.0(Linux; Android 13" into "Ark_1.0%28Linux%3B+Android+13".
     * Any exception, such as a failed package lookup, is printed and the value becomes an empty
     * string.
     */
    private val userAgentLazy = lazy {
        try {
            val pi = application.packageManager.getPackageInfo(application.packageName, 0)
            var u = "Ark_${pi.versionName}(Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL} Build/${Build.BRAND}${Build.MODEL}; wv)"
            DebugLog.log("KOTLIN-UA", u)
            u = URLEncoder.encode(u, Charsets.UTF_8.toString())
            u
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    val userAgent: String
        get() = userAgentLazy.value


    override fun intercept(chain: y.a): f0 {
        val request = chain.request().i()
        request.a("Authorization", "Bearer ${UserSession.token}")
        request.h("User-Agent")
        request.a("User-Agent", userAgent)
        return chain.a(request.b())
    }
}

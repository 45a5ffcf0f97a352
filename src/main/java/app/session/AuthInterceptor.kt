/*
 * Logs each request URL and sends the request on; on a 401 response it logs out and routes to the
 * verify-code page, and it still returns the response to the caller.
 */
package app.session

import app.navigation.page.VerifyCodeRoute
import app.util.DebugLog
import okhttp3.Interceptor
import okhttp3.Response

// 授权拦截器
class AuthInterceptor : Interceptor {

    fun isAuthorized(response: Response): Boolean {
        return response.code != 401
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        DebugLog.log("NETLOG", request.url.toString())
        // 处理请求
        val response = chain.proceed(request)
        // 已经失效的 token，直接重新登录
        if (!isAuthorized(response)) {
            LogoutHelper.logout()
            VerifyCodeRoute.navigate()
        }
        return response
    }
}

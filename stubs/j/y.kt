// Stands in for OkHttp's Interceptor (okhttp3.Interceptor, served) under its lost name j.y: an implementation writes
// intercept(chain: y.a), and OkHttp's intercept(Chain) hands the chain on wrapped. Scrambled members are the ones the
// code calls: request() and a(request) = proceed(request).
package j

import okhttp3.Interceptor
import okhttp3.Response

interface y : Interceptor {

    fun intercept(chain: a): Response

    override fun intercept(chain: Interceptor.Chain): Response = intercept(a(chain))

    /** Interceptor.Chain. */
    class a(private val chain: Interceptor.Chain) {
        fun request(): d0 = d0(chain.request())

        /** proceed(request) */
        fun a(request: d0): Response = chain.proceed(request.request)
    }
}

// Stands in for OkHttp's HttpLoggingInterceptor (okhttp3.logging, artifact logging-interceptor, served) under its lost
// name j.m0.a, handing on to it. Scrambled members are the ones the code calls: c(level) = setLevel, a_2 = Level,
// b = Logger whose a(message) = log(message).
package j.m0

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class a(logger: b) : Interceptor {

    private val interceptor = HttpLoggingInterceptor(logger)

    fun c(level: a_2) {
        interceptor.level = HttpLoggingInterceptor.Level.valueOf(level.name)
    }

    override fun intercept(chain: Interceptor.Chain): Response = interceptor.intercept(chain)

    enum class a_2 { NONE, BASIC, HEADERS, BODY }

    interface b : HttpLoggingInterceptor.Logger {
        fun a(log: String)

        override fun log(message: String) = a(message)
    }
}

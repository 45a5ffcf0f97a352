/*
 * Sets 30-second connect, write and read timeouts on the shared OkHttp builder and turns on retry
 * after connection failures. It also installs SafeDnsResolver for lookups, a network interceptor
 * built around OkHttpLogger, and two application interceptors.
 */
package app.config

import android.content.Context
import app.net.SafeDnsResolver
import app.network.OkHttpLogger
import app.network.UserAgentInterceptor
import app.session.AuthInterceptor
import com.syvonia.scaffold.common.config.modlue.NetWorkModule
import okhttp3.OkHttpClient as b0
import java.util.concurrent.TimeUnit

class OkHttpSetup : NetWorkModule.OkHttpClientConfiguration{

    /**
     * Application interceptors run in the order they are added, so UserAgentInterceptor handles
     * each request before AuthInterceptor. The network interceptor runs after both, once for each
     * network attempt.
     */
    override fun config(context: Context, builder: b0.Builder) {
        //  可以根据喜好配置 OkHttp,
        //  此处代码是为了超时设置为 30s, 以及添加了打印信息的拦截器
        builder
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addNetworkInterceptor(
                    j.m0.a(OkHttpLogger()).apply {
                        c(j.m0.a.a_2.BODY)
                    }
            )
            .dns(SafeDnsResolver())
            .addInterceptor(UserAgentInterceptor())
            .addInterceptor(AuthInterceptor())
    }
}

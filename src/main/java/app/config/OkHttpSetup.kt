package app.config

import android.content.Context
import app.net.SafeDnsResolver
import app.network.OkHttpLogger
import app.network.UserAgentInterceptor
import app.session.AuthInterceptor
import com.syvonia.scaffold.common.config.modlue.NetWorkModule
import j.b0
import java.util.concurrent.TimeUnit

class OkHttpSetup : NetWorkModule.OkHttpClientConfiguration{

    /**
     * Works on the builder handed in; nothing is returned, so every setting must be applied to
     * builder itself.
     */
    override fun config(context: Context, builder: b0.a) {
        //  可以根据喜好配置 OkHttp,
        //  此处代码是为了超时设置为 30s, 以及添加了打印信息的拦截器
        builder
            .e(30, TimeUnit.SECONDS)
            .T(30, TimeUnit.SECONDS)
            .Q(30, TimeUnit.SECONDS)
            .R(true)
            .b(
                    j.m0.a(OkHttpLogger()).apply {
                        c(j.m0.a.a_2.BODY)
                    }
            )
            .g(SafeDnsResolver())
            .a(UserAgentInterceptor())
            .a(AuthInterceptor())
    }
}

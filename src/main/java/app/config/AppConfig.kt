/*
 * Builds the scaffold's global configuration: a stored "platform" int (default 3) selects the base
 * URL through ApiUrl.fromIndex, and the Gson, OkHttp, cache, refresh header/footer and state-view
 * pieces from this package are plugged in. The result comes from builder().
 */
package app.config

import android.app.Application
import app.env.ApiUrl
import app.status.StatusViewFactory
import app.util.PlatformSettings
import com.syvonia.scaffold.common.config.ScaffoldConfig
import com.syvonia.scaffold.common.config.modlue.GlobalConfigModule
import com.u17173.ark_client_android.App

class AppConfig : ScaffoldConfig{

    override fun applyOptions(app: Application, builder: GlobalConfigModule.Builder): GlobalConfigModule {
        // The value is read through App.instance rather than the app parameter, so App.instance
        // must already be set when applyOptions runs.
        val appPlatform = PlatformSettings.getInstance(App.instance).getInt("platform", 3)
        //  配置全局属性
        return builder
            .application(app)
            .gson(GsonSetup())
            .baseUrl(ApiUrl.fromIndex(appPlatform).url)
            .okHttpClient(OkHttpSetup())
            .cacheFactory(CacheFactory(app))
            .headerCreator(HeaderCreator)
            .footerCreator(FooterCreator)
            .stateViewAdapter(StatusViewFactory())
            .builder()
    }
}

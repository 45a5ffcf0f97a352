/*
 * A Builder collects the options one setter at a time, each returning the same builder for
 * chaining. builder() hands it to the private constructor, which copies every option into
 * read-only fields. init() then pushes those fields into process-wide holders: AppManager,
 * RetrofitProvider, CacheProvider, SmartRefreshLayout's static default creators and
 * a.c.initDefault. Code that reads those holders depends on init() having run first; for example,
 * AppManager.instance.app is lateinit and throws until it is set here.
 */
package com.syvonia.scaffold.common.config.modlue

import android.app.Application
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.syvonia.scaffold.common.config.AppManager
import com.syvonia.scaffold.common.config.modlue.cache.Cache
import f.t.b.a
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The app's global options, made by a ScaffoldConfig; init() applies them.
 */
class GlobalConfigModule private constructor(builder: Builder) {

    /**
     * Only application is required: builder() without application(...) throws NullPointerException
     * here, while every other option may stay null.
     */
    private val application: Application = builder.application!!
    private val gsonConfiguration = builder.gsonConfiguration
    private val baseUrl = builder.baseUrl
    private val okHttpClientConfiguration = builder.okHttpClientConfiguration
    private val cacheFactory = builder.cacheFactory
    private val headerCreator = builder.headerCreator
    private val footerCreator = builder.footerCreator
    private val stateViewAdapter = builder.stateViewAdapter

    /**
     * Holds the application in AppManager, builds Gson, OkHttp and Retrofit into RetrofitProvider, gives the cache
     * factory to CacheProvider, and sets the default refresh header and footer and the status views.
     */
    fun init() {
        // Set before the network setup, so the lateinit app can be read from here on.
        AppManager.instance.app = application
        val netWorkModule = NetWorkModule()
        val gson = netWorkModule.provideGson(application, gsonConfiguration)
        // One client is built and passed both to provideRetrofit and to RetrofitProvider, so the
        // injected Retrofit and OkHttpClient go together.
        val okHttpClient = netWorkModule.provideOkHttpClient(application, okHttpClientConfiguration, OkHttpClient.Builder())
        // OkHttp's toHttpUrl throws IllegalArgumentException on a malformed URL. A base URL that
        // was never set passes null instead.
        val retrofit = netWorkModule.provideRetrofit(
            application, null, Retrofit.Builder(), okHttpClient, baseUrl?.toHttpUrl(), gson
        )
        RetrofitProvider.instance.inject(okHttpClient, retrofit, gson)
        // Options left unset skip their call, so the existing cache provider and refresh header
        // and footer defaults stay as they were.
        cacheFactory?.let { CacheProvider.instance.inject(it) }
        headerCreator?.let { SmartRefreshLayout.setDefaultRefreshHeaderCreator(it) }
        footerCreator?.let { SmartRefreshLayout.setDefaultRefreshFooterCreator(it) }
        // Unlike the options above, stateViewAdapter is passed even when it is null.
        a.c.initDefault(stateViewAdapter)
    }

    /**
     * The fields are internal, so only this module's code reads them. The copy made in builder()
     * means later setter calls do not change a module that was already built.
     */
    class Builder {
        internal var application: Application? = null
        internal var gsonConfiguration: NetWorkModule.GsonConfiguration? = null
        internal var baseUrl: String? = null
        internal var okHttpClientConfiguration: NetWorkModule.OkHttpClientConfiguration? = null
        internal var cacheFactory: Cache.Factory? = null
        internal var headerCreator: DefaultRefreshHeaderCreator? = null
        internal var footerCreator: DefaultRefreshFooterCreator? = null
        internal var stateViewAdapter: a.a_2? = null

        fun application(application: Application) = apply { this.application = application }

        fun gson(gsonConfiguration: NetWorkModule.GsonConfiguration) = apply { this.gsonConfiguration = gsonConfiguration }

        fun baseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }

        fun okHttpClient(okHttpClientConfiguration: NetWorkModule.OkHttpClientConfiguration) =
            apply { this.okHttpClientConfiguration = okHttpClientConfiguration }

        fun cacheFactory(cacheFactory: Cache.Factory) = apply { this.cacheFactory = cacheFactory }

        fun headerCreator(headerCreator: DefaultRefreshHeaderCreator) = apply { this.headerCreator = headerCreator }

        fun footerCreator(footerCreator: DefaultRefreshFooterCreator) = apply { this.footerCreator = footerCreator }

        /**
         * Makes the loading, failed and empty views of the state pages.
         */
        fun stateViewAdapter(stateViewAdapter: a.a_2) = apply { this.stateViewAdapter = stateViewAdapter }

        /**
         * application must have been given.
         */
        fun builder(): GlobalConfigModule = GlobalConfigModule(this)
    }

    companion object {
        /**
         * Exposes the builder factory as a static method to Java callers.
         */
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

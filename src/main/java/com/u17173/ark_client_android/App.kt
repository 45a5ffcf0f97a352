/*
 * Sets up the application process when it starts. onCreate runs a fixed sequence of steps: update
 * settings, analytics, global configuration, activity monitoring, lifecycle callbacks, the API and
 * socket addresses, push and TalkingData. It then hands InitTask to a task builder so the Umeng,
 * Upgrade and Reyun SDKs are set up from that task's n(). The memory callbacks forward trim levels
 * onward. The static instance gives other code access to the running Application.
 */
package com.u17173.ark_client_android

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import androidx.multidex.MultiDex
import app.config.AppConfig
import app.data.ServiceHub
import app.env.ApiUrl
import app.lifecycle.ImmersionActivityCallbacks
import app.net.PlatformConfigs
import app.push.PushUtil
import app.upgrade.Upgrade
import app.util.DebugLog
import chat.socket.SocketManager
import com.syvonia.scaffold.common.config.modlue.GlobalConfigModule
import com.reyun.tracking.sdk.Tracking
import com.tendcloud.tenddata.TCAgent
import com.u17173.ark_client_android.page.main.MainActivity
import com.u17173.ark_client_android.util.GtUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import f.a.a.a.c
import f.a.a.a.i_2
import f.a.a.a.j_2
import f.s.a.a.g_2

class App : Application() {
    /**
     * 获取渠道包名
     */
    private val channel: String by lazy {
        // The channel name falls back to "beta" when the lookup returns null, so it is never null.
        g_2.b(this, "beta") ?: "beta"
    }

    companion object {
        /**
         * Assigned at the start of onCreate; reading instance before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sInstance: App

        @JvmStatic
        val instance: App
            get() = sInstance
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install must run in attachBaseContext, before onCreate, so that classes in
        // secondary dex files can be loaded by the startup code.
        MultiDex.install(this)
    }

    override fun onCreate() {
        // The instance is set before any other step, so code reached during onCreate, such as the
        // decorations that read App.instance, can use it.
        sInstance = this
        super.onCreate()
        initUpdate()
        DebugLog.setDebug(false)
        //统计
        initAnalytics()
        //全局配置
        initGlobalConfig()
        //进入APP的统计
        initActivityMonitor()
        //App页面周期监听
        registerLifecycleCallbacks()
        //初始化域名
        initServer()
        //Socket平台配置
        initPush()
        PushUtil.init(this)
        initPushService()
        initTalkingData()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        f.c.a.c.c(this).b()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // 清理内存不足及后台
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            f.c.a.c.c(this).b()
        }
        f.c.a.c.c(this).r(level)
    }

    private fun initAnalytics() {
        f.a.a.b.e.a.d(this)
    }

    /**
     * 静态配置
     */
    private fun initServer() {
        //修改请求的地址
        val serviceHolder = ServiceHub.instanceHolder
        // The request base address comes from PlatformConfigs.apiUrl; initUmeng later compares the
        // same value with ApiUrl.PROD to choose its keys.
        serviceHolder.setApiUrl(PlatformConfigs.apiUrl)
    }

    private fun initUpdate() {
        val updateConfig = f.m.a.a.a()
        updateConfig.b(this)
        updateConfig.a(false)
    }

    /**
     * 全局配置
     */
    private fun initGlobalConfig() {
        val appConfig = AppConfig()
        val builder = GlobalConfigModule.newBuilder()
        // AppConfig fills the GlobalConfigModule builder with this application's options before
        // init is called on the result.
        appConfig.applyOptions(this, builder).init()
    }

    /**
     * 注册App页面周期监听
     */
    private fun registerLifecycleCallbacks() {
        // Both callbacks stay registered for the life of the process and receive every activity's
        // lifecycle events.
        registerActivityLifecycleCallbacks(ImmersionActivityCallbacks())
        registerActivityLifecycleCallbacks(GtUtils)
    }

    private fun initPush() {
        //实际地址
        SocketManager.platform = PlatformConfigs.socketUrl
    }


    /**
     * 进入程序，如果是想统计全部但又想排除掉主页启动的统计
     */
    object NonMainActivityFilter : f.b.a.a.b.b_2 {
        override fun a(activity: Activity): Boolean {
            // Returns true for every activity except MainActivity, so the main page is left out of
            // the monitor set up in initActivityMonitor.
            return activity !is MainActivity
        }
    }


    private fun initActivityMonitor() {
        f.b.a.a.b.b(
            this,
            NonMainActivityFilter, 50
        )
    }


    /**
     * TalkingData统计
     */
    fun initTalkingData() {
        //TalkingData
        TCAgent.LOG_ON = false
        // The channel name passed here is the one resolved lazily above, with "beta" as the
        // fallback.
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", channel)
        TCAgent.setReportUncaughtExceptions(true)
    }

    /**
     * 异步初始化第三方SDK
     */
    private fun initPushService() {
        // InitTask is added to the builder before the config is built, so it becomes part of the
        // config passed on below.
        val configBuilder = i_2.c()
        configBuilder.a(
            InitTask(
                this
            )
        )
        val config = configBuilder.c()
        c.p(this).l(config)
        c.p(this).s()
    }

    /**
     * 异步执行的SDK初始化任务
     */
    class InitTask(private val application: Application) : j_2("AsyncTask") {
        /**
         * Unlike channel in App, this lookup has no fallback: a null result throws
         * NullPointerException on first access.
         */
        private val channelName: String by lazy {
            g_2.b(application, "beta")!!
        }

        /**
         * Runs the three SDK setups in a fixed order: Umeng first, then Upgrade, then Reyun.
         */
        override fun n() {
            initUmeng()
            initAnalyticsSdk()
            initReyun()
        }

        /**
         * Despite its name, this method only initializes Upgrade, with the channel name.
         */
        private fun initAnalyticsSdk() {
            Upgrade.init(application, channelName)
        }

        private fun initReyun() {
            Tracking.setDebugMode(false)
            Tracking.initWithKeyAndChannelId(
                application,
                "YOUR_REYUN_APP_KEY",
                channelName
            )
        }

        /**
         * 友盟统计及分享
         */
        private fun initUmeng() {
            // Production keys are used only when the configured API address equals ApiUrl.PROD;
            // any other address gets the development keys.
            if (ApiUrl.PROD == PlatformConfigs.apiUrl) {
                UMConfigure.init(
                    application, "YOUR_UMENG_APP_KEY_PROD", channelName,
                    UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET_PROD"
                )
            } else {
                UMConfigure.init(
                    application, "YOUR_UMENG_APP_KEY_DEV", channelName,
                    UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET_DEV"
                )
            }
            UMConfigure.setLogEnabled(false)
            // Obtains the share API for this application after UMConfigure.init has run, so the
            // share settings below apply to a configured SDK.
            UMShareAPI.get(application)
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            // The same file provider authority is given to each of the WeChat, QQ and Weibo share
            // platforms.
            PlatformConfig.setWXFileProvider("com.u17173.ark_client_android.provider")
            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
            PlatformConfig.setQQFileProvider("com.u17173.ark_client_android.provider")
            PlatformConfig.setSinaWeibo(
                "YOUR_WEIBO_APP_KEY",
                "YOUR_WEIBO_APP_SECRET",
                "http://sns.whalecloud.com"
            )
            PlatformConfig.setSinaFileProvider("com.u17173.ark_client_android.provider")
        }
    }
}

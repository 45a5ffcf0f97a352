package com.u17173.ark_client_android.compoent.webview

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.web.WebUiController
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.syvonia.scaffold.mvvm.BaseViewLifecycle

/**
 * A page showing getUrl() in an AgentWeb inside getContainer(). The page steps run as in BaseActivity; initView
 * calls buildAgentWeb, after which agentWeb is set.
 */
abstract class BaseAgentWebActivity : AppCompatActivity(), BaseViewLifecycle<Any> {

    @JvmField
    protected var agentWeb: AgentWeb? = null

    /**
     * The view the web page is put into.
     */
    abstract fun getContainer(): ViewGroup

    /**
     * Colour of the loading progress line.
     */
    abstract fun getAccentColor(): Int

    abstract fun getUrl(): String?

    /**
     * How the page shows its toolbar: 1, the toolbar of the page's own layout.
     */
    abstract fun getToolbarMode(): Int

    abstract fun getChromeClient(): WebChromeClient?

    abstract fun getWebViewClient(): WebViewClient?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        observerData()
        observerEvent()
        registerEvent()
    }

    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        unregisterEvent()
        super.onDestroy()
    }

    /**
     * Builds the web view into the container and loads getUrl().
     */
    fun buildAgentWeb() {
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(getContainer(), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(getAccentColor())
            .setWebChromeClient(getChromeClient())
            .setWebViewClient(getWebViewClient())
            .setAgentWebUIController(WebUiController())
            .createAgentWeb()
            .ready()
            .go(getUrl())
    }
}

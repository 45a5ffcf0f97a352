// Stands in for AgentWeb (com.just.agentweb, on no registry reached here): the members the app's web page base
// (compoent/webview/BaseAgentWebActivity) calls, over the framework WebView. with(activity) builds a WebView into the
// given parent, with a thin progress line in the indicator colour, the page's chrome and view clients and its UI
// controller; go(url) loads the page. back()/handleKeyEvent(BACK) step back through the WebView's history; webLifeCycle.onDestroy()
// destroys it.
package com.just.agentweb

import android.app.Activity
import android.content.res.ColorStateList
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(private val webView: WebView) {

    val webCreator: WebCreator = object : WebCreator {
        override fun getWebView(): WebView = webView
    }

    val agentWebSettings: AgentWebSettings = object : AgentWebSettings {
        override fun getWebSettings(): WebSettings = webView.settings
    }

    /** onDestroy takes the WebView out of its parent and destroys it. */
    val webLifeCycle: WebLifeCycle = object : WebLifeCycle {
        override fun onDestroy() {
            webView.stopLoading()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    /** Goes one page back; false when the WebView has no history to go back to. */
    fun back(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean = keyCode == KeyEvent.KEYCODE_BACK && back()

    class AgentBuilder internal constructor(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var indicatorColor: Int? = null
        private var chromeClient: WebChromeClient? = null
        private var viewClient: WebViewClient? = null
        private var uiController: AgentWebUIControllerImplBase? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator(color: Int) = apply { indicatorColor = color }

        fun setWebChromeClient(client: WebChromeClient?) = apply { chromeClient = client }

        fun setWebViewClient(client: WebViewClient?) = apply { viewClient = client }

        fun setAgentWebUIController(controller: AgentWebUIControllerImplBase?) = apply { uiController = controller }

        fun createAgentWeb(): PreAgentWeb {
            val frame = FrameLayout(activity)
            val webView = WebView(activity)
            frame.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val chrome = chromeClient ?: WebChromeClient()
            indicatorColor?.let { color ->
                val indicator = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
                indicator.progressTintList = ColorStateList.valueOf(color)
                indicator.visibility = View.GONE
                val height = (2 * activity.resources.displayMetrics.density).toInt()
                frame.addView(indicator, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
                chrome.indicator = indicator
            }
            val client = viewClient ?: WebViewClient()
            client.uiController = uiController?.also { it.webView = webView }
            webView.webChromeClient = chrome
            webView.webViewClient = client
            parent?.addView(frame, layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return PreAgentWeb(AgentWeb(webView))
        }
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        fun ready(): PreAgentWeb = this

        /** Loads the url (nothing for null) and hands back the AgentWeb. */
        fun go(url: String?): AgentWeb {
            url?.let { agentWeb.webView.loadUrl(it) }
            return agentWeb
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): AgentBuilder = AgentBuilder(activity)
    }
}

interface WebCreator {
    fun getWebView(): WebView
}

interface AgentWebSettings {
    fun getWebSettings(): WebSettings
}

interface WebLifeCycle {
    fun onDestroy()
}

/** AgentWeb's chrome client: moves the progress line, when there is one. */
open class WebChromeClient : android.webkit.WebChromeClient() {
    internal var indicator: ProgressBar? = null

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        indicator?.let {
            it.progress = newProgress
            it.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
        }
    }
}

/** AgentWeb's view client: a finished page shows the main frame through the UI controller. */
open class WebViewClient : android.webkit.WebViewClient() {
    internal var uiController: AgentWebUIControllerImplBase? = null

    override fun onPageFinished(view: WebView, url: String?) {
        uiController?.onShowMainFrame()
    }
}

/** AgentWeb's UI controller: onShowMainFrame shows the WebView. */
open class AgentWebUIControllerImplBase {
    internal var webView: WebView? = null

    open fun onShowMainFrame() {
        webView?.visibility = View.VISIBLE
    }
}

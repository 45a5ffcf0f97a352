/*
 * Checks that WebViewActivity, given a "url" extra, loads that address into the WebView it places
 * under flContainer and shows the page title it is told about in tvTitle. The backend from
 * ScreenTestSupport serves the HTML. Robolectric's WebView loads nothing, so the test fetches the
 * page with OkHttp, takes its title and calls the activity's chrome client itself. The assertion
 * therefore covers the activity's handling of onReceivedTitle, not a real page load.
 */
package com.u17173.ark_client_android.page.web

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WebViewActivityTest {

    @Test
    fun pageTitleBecomesTheScreenTitle() {
        val backend = ScreenTestSupport.startApp("13900000501")
        // The HTML's title element holds the text that tvTitle must end up showing.
        backend.route("GET", "/pages/about") { _, _ ->
            MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>About Ark</title></head><body>about</body></html>")
        }
        val url = backend.url("/pages/about")

        val intent = Intent(ScreenTestSupport.app, WebViewActivity::class.java).putExtra("url", url)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<android.view.ViewGroup>(R.id.flContainer).let { findWebView(it) }
        val shadow = shadowOf(webView)
        // This proves the activity passed the extra to the WebView unchanged before the title
        // step.
        assertEquals(url, shadow.lastLoadedUrl)

        // Robolectric's WebView has no engine: fetch the page it was asked to load and hand its title to the page's
        // chrome client, as the engine would.
        val html = OkHttpClient().newCall(Request.Builder().url(shadow.lastLoadedUrl).build()).execute().body!!.string()
        // The non-greedy group takes the text of the first title element; with no match the !!
        // fails the test.
        val title = Regex("<title>(.*?)</title>").find(html)!!.groupValues[1]
        shadow.webChromeClient!!.onReceivedTitle(webView, title)

        assertEquals("About Ark", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    private fun findWebView(group: android.view.ViewGroup): WebView {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is WebView) return child
            // runCatching absorbs a subtree's NoSuchElementException so the search moves on to the
            // next sibling; because runCatching is inline, the return inside it exits findWebView
            // directly on a hit.
            if (child is android.view.ViewGroup) runCatching { return findWebView(child) }
        }
        // This is reached only when no WebView is found at any depth below group.
        throw NoSuchElementException("no WebView")
    }
}

/*
 * Routes a tapped message link either to server info or to the web route.
 */
package app.lanterix

import android.view.View
import app.navigation.page.ServerInfoRouter
import app.navigation.page.WebRoute
import app.net.PlatformConfigs
import markdown.span.OnLinkClickListener

/**
 * 消息内链接点击事件监听
 */
object LinkClickListener : OnLinkClickListener {
    override fun onLinkClick(view: View?, url: String?) {
        // Matches the prefix hostUrl.url plus i/, so host H/ matches H/i/abc; the == true check
        // turns a null url into false, which sends it to the else branch.
        if (url?.startsWith(PlatformConfigs.hostUrl.url + "i/") == true) {
            ServerInfoRouter.openServerInfoByUrl(url)
        } else {
            WebRoute.navigate(url!!)
        }
    }
}

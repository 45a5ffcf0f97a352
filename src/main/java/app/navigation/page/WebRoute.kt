/*
 * Sends the path "/page/web" with the URL and an "enable_share" flag that is false unless given.
 */
package app.navigation.page

interface WebRoute {

    companion object WebNavigator {

        fun navigate(url: String, enableShare: Boolean = false) {
            f.a.a.b.e.a.c().a("/page/web")
                .Q("url", url)
                .H("enable_share", enableShare)
                .B()
        }
    }
}

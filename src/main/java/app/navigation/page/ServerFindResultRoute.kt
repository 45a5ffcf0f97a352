/*
 * Sends the path "/page/server/find/result" with one title string under "title_params".
 */
package app.navigation.page

interface ServerFindResultRoute {

    companion object ServerFindResultNavigator {

        fun navigate(title: String) {
            f.a.a.b.e.a.c().a("/page/server/find/result")
                .Q("title_params", title)
                .B()
        }
    }
}

/*
 * Takes no arguments and sends only the path "/page/server/create".
 */
package app.navigation.page

interface ServerCreateRoute {

    companion object ServerCreateNavigator {

        fun navigate() {
            f.a.a.b.e.a.c().a("/page/server/create").B()
        }
    }
}

/*
 * Takes no arguments and sends only the path "/page/server/find".
 */
package app.navigation.page

interface ServerFindRoute {

    companion object ServerFindNavigator {

        fun navigate() {
            f.a.a.b.e.a.c().a("/page/server/find").B()
        }
    }
}

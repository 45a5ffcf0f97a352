/*
 * Takes no arguments and sends only the path "/page/user/mine/person".
 */
package app.navigation.page

interface MinePersonRoute {

    companion object MinePersonNavigator {

        fun navigate() {
            f.a.a.b.e.a.c().a("/page/user/mine/person").B()
        }
    }
}

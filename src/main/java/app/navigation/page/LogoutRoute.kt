/*
 * Takes no arguments and sends only the path "/page/user/setting/account/logout".
 */
package app.navigation.page

interface LogoutRoute {

    companion object LogoutNavigator {

        fun navigate() {
            f.a.a.b.e.a.c().a("/page/user/setting/account/logout").B()
        }
    }
}

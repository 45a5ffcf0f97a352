/*
 * Takes no arguments and sends only the path "/page/user/email/login".
 */
package app.navigation.page

interface EmailLoginRoute {

    companion object EmailLoginNavigator {

        fun navigate() {
            f.a.a.b.e.a.c().a("/page/user/email/login").B()
        }
    }
}

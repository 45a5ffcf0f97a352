/*
 * Takes no arguments and sends only the path "/page/user/setting".
 */
package app.navigation.page

interface UserSettingRoute {

    companion object UserSettingNavigator {

        fun navigate() {
            f.a.a.b.e.a.c().a("/page/user/setting").B()
        }
    }
}

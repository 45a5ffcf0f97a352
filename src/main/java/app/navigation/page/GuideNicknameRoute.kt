/*
 * Takes no arguments and sends only the path "/page/guide/nickname".
 */
package app.navigation.page

interface GuideNicknameRoute {

    companion object GuideNicknameNavigator {

        fun navigate() {
            f.a.a.b.e.a.c().a("/page/guide/nickname").B()
        }
    }
}

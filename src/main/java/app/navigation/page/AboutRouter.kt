/*
 * Calls c().a() with "/page/user/setting/about", then B(), passing no values.
 */
package app.navigation.page

/**
 * 关于
 */
interface AboutRouter {
    companion object {
        fun openAbout() {
            f.a.a.b.e.a.c().a("/page/user/setting/about").B()
        }
    }
}

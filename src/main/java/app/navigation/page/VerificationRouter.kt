/*
 * Calls c().a() with "/page/user/verification", then B(), passing no values.
 */
package app.navigation.page

/**
 * 身份验证
 */
interface VerificationRouter {
    companion object {
        fun openVerification() {
            f.a.a.b.e.a.c().a("/page/user/verification").B()
        }
    }
}

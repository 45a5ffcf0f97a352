/*
 * Passes "/page/user/setting/account" and the phone under "phone_params" through Q, then calls
 * B().
 */
package app.navigation.page

/**
 * 帐号与安全
 */
interface AccountRouter {
    companion object {
        fun openAccountSettings(phone: String) {
            f.a.a.b.e.a.c().a("/page/user/setting/account").Q("phone_params", phone).B()
        }
    }
}

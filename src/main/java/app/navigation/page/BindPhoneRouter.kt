/*
 * Chains "/page/user/setting/bindphone" with the phone under "phone_text_params", then calls B().
 */
package app.navigation.page

/**
 * 绑定手机号
 */
interface BindPhoneRouter {
    companion object {
        fun openBindPhone(phone: String) {
            f.a.a.b.e.a.c().a("/page/user/setting/bindphone").Q("phone_text_params", phone)
                    .B()
        }
    }
}

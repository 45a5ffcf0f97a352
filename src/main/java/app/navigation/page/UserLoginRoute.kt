/*
 * Sends the path "/page/user/login" with the phone number, the code name and the code, each under
 * a key starting with "phone_". They are sent in a different order from the parameters.
 */
package app.navigation.page

interface UserLoginRoute {

    companion object UserLoginNavigator {

        fun navigate(phone: String, codeName: String, code: String) {
            f.a.a.b.e.a.c().a("/page/user/login")
                .Q("phone_code_name_params", codeName)
                .Q("phone_code_params", code)
                .Q("phone_params", phone)
                .B()
        }
    }
}

/*
 * Sends the path "/page/guide/userInfo" with the nickname and avatar strings, keyed
 * "nickname_params" and "avatar_params".
 */
package app.navigation.page

interface GuideUserInfoRoute {

    companion object GuideUserInfoNavigator {

        fun navigate(nickName: String, avatar: String) {
            f.a.a.b.e.a.c().a("/page/guide/userInfo")
                .Q("nickname_params", nickName)
                .Q("avatar_params", avatar)
                .B()
        }
    }
}

/*
 * Sends the nickname under "nickname_params" through Q inside apply, then calls B() on the same
 * chained object.
 */
package app.navigation.page

/**
 * 编辑用户信息
 */
interface AvatarGuideRouter {
    companion object {
        fun openAvatarGuide(nickName: String) {
            f.a.a.b.e.a.c().a("/page/guide/avatar").apply {
                Q("nickname_params",nickName)
            }.B()
        }
    }
}

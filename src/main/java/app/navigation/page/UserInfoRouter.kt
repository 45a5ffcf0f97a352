/*
 * Passes userId under "user_id" on the "/page/privatechat/user/info" chain, then calls B().
 */
package app.navigation.page

/**
 * 私信个人信息
 */
interface UserInfoRouter {
    companion object {
        fun openPrivateChatUserInfo(userId: String) {
            f.a.a.b.e.a.c().a("/page/privatechat/user/info").Q("user_id", userId).B()
        }
    }
}

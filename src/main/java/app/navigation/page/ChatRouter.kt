/*
 * Passes all five string arguments through Q, each under its own key, inside apply on the
 * "/page/user/chat" chain, and calls B() once afterwards.
 */
package app.navigation.page

/**
 * 私信
 */
interface ChatRouter {
    companion object {
        fun openChat(channelId: String, userId:String, username: String, aroundId: String, avatar: String) {
            f.a.a.b.e.a.c().a("/page/user/chat").apply {
                Q("channel_id", channelId)
                Q("username", username)
                Q("user_id", userId)
                Q("around_id", aroundId)
                Q("avatar", avatar)
            }.B()
        }
    }
}

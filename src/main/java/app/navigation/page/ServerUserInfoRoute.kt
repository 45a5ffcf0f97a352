/*
 * Sends the path "/page/server/user/info" with the user, server and owner ids and the
 * fromPrivateChat flag. serverId and fromPrivateChat have defaults, but ownerId does not. A caller
 * that skips serverId must therefore pass ownerId by name.
 */
package app.navigation.page

interface ServerUserInfoRoute {

    companion object ServerUserInfoNavigator {

        fun navigate(
            userId: String,
            serverId: String = "",
            ownerId: String,
            fromPrivateChat: Boolean = false
        ) {
            f.a.a.b.e.a.c().a("/page/server/user/info")
                .Q("user_id", userId)
                .Q("server_id", serverId)
                .Q("owner_id", ownerId)
                .Q("owner_id", ownerId)
                .H("fromPrivateChat", fromPrivateChat)
                .B()
        }
    }
}

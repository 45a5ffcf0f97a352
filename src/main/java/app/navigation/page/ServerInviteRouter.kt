/*
 * Passes serverId under the singular key "server_id_param", as ServerInfoRouter does, on the
 * "/page/server/invite" chain, then calls B().
 */
package app.navigation.page

/**
 * @description 邀请码
 */
interface ServerInviteRouter {
    companion object {
        fun openServerInvite(serverId: String) {
            f.a.a.b.e.a.c().a("/page/server/invite").apply {
                Q("server_id_param", serverId)
            }.B()
        }
    }
}

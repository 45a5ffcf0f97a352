/*
 * Offers two ways to reach the same "/page/server/info" string: one by id with a joined flag and
 * an invite code, one with only an invite URL.
 */
package app.navigation.page

/**
 * @description 服务器
 */
interface ServerInfoRouter {
    companion object {
        /**
         * When inviteCode is omitted, its default is still passed through Q under
         * "server_invite_code". isJoined goes through H.
         */
        fun openServerInfo(serverId: String, isJoined: Boolean, inviteCode: String = "") {
            f.a.a.b.e.a.c().a("/page/server/info").apply {
                Q("server_id_param", serverId)
                H("server_is_joined", isJoined)
                Q("server_invite_code", inviteCode)
            }.B()
        }

        /**
         * 社群链接邀请
         */
        fun openServerInfoByUrl(serverInviteUrl: String) {
            // Only "server_invite_url" is passed here; none of the keys used by openServerInfo are
            // set.
            f.a.a.b.e.a.c().a("/page/server/info").apply {
                Q("server_invite_url", serverInviteUrl)
            }.B()
        }
    }
}

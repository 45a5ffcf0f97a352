/*
 * Sends the path "/page/server/setting/invite/manager" with only the server id, under
 * "server_id_params".
 */
package app.navigation.page

interface ServerInviteManagerRoute {

    companion object ServerInviteManagerNavigator {

        fun navigate(serverId: String) {
            f.a.a.b.e.a.c().a("/page/server/setting/invite/manager")
                .Q("server_id_params", serverId)
                .B()
        }
    }
}

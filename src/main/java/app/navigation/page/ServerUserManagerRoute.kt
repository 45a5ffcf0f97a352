/*
 * Sends the path "/page/server/setting/user/manager" with the server id and the owner id, the
 * latter under "server_owner_id_params".
 */
package app.navigation.page

interface ServerUserManagerRoute {

    companion object ServerUserManagerNavigator {

        fun navigate(serverId: String, ownerId: String) {
            f.a.a.b.e.a.c().a("/page/server/setting/user/manager")
                .Q("server_id_params", serverId)
                .Q("server_owner_id_params", ownerId)
                .B()
        }
    }
}

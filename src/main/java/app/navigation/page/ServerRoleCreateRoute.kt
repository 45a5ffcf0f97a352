/*
 * Sends the path "/page/server/setting/role/create" with the server id as a string and the Role
 * object under "role_params".
 */
package app.navigation.page

import com.u17173.ark_data.model.Role

interface ServerRoleCreateRoute {

    companion object ServerRoleCreateNavigator {

        fun navigate(serverId: String, role: Role) {
            f.a.a.b.e.a.c().a("/page/server/setting/role/create")
                .Q("server_id_params", serverId)
                .N("role_params", role)
                .B()
        }
    }
}

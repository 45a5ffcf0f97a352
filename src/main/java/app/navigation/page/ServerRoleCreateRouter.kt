/*
 * Passes serverId through Q and the ArrayList of ServerUser through O under "role_users_params",
 * then calls B(). The parameter is typed as ArrayList rather than List.
 */
package app.navigation.page

import com.u17173.ark_data.model.ServerUser
import java.util.ArrayList

/**
 * 授权人群
 */
interface ServerRoleCreateRouter {
    companion object {
        fun openRoleCreate(serverId: String, users: ArrayList<ServerUser>) {
            f.a.a.b.e.a.c().a("/page/server/setting/role/create/all").apply {
                Q("server_id_params", serverId)
                O("role_users_params", users)
            }.B()
        }
    }
}

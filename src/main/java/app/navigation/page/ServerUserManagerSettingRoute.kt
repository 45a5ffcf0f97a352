/*
 * Sends the path "/page/server/setting/user/manager/setting" with the server id and a
 * ServerUserVm. The parameter order is user first, then id, which is the reverse of the order in
 * which they are sent.
 */
package app.navigation.page

import com.u17173.ark_data.model.ServerUserVm

interface ServerUserManagerSettingRoute {

    companion object ServerUserManagerSettingNavigator {

        fun navigate(serverUser: ServerUserVm, serverId: String) {
            f.a.a.b.e.a.c().a("/page/server/setting/user/manager/setting")
                .Q("server_id_params", serverId)
                .N("server_user_params", serverUser)
                .B()
        }
    }
}

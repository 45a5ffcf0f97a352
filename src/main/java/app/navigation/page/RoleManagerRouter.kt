/*
 * Passes serverId under "server_id_params" on the "/page/server/setting/role/manager" chain, then
 * calls B().
 */
package app.navigation.page

/**
 * 授权管理
 */
interface RoleManagerRouter {
    companion object {
        fun openRoleManager(serverId: String) {
            f.a.a.b.e.a.c().a("/page/server/setting/role/manager").apply {
                Q("server_id_params",serverId)
            }.B()
        }
    }
}

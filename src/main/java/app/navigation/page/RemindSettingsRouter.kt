/*
 * Passes serverId under "server_id_params" on the "/page/server/setting/remind" chain, then calls
 * B().
 */
package app.navigation.page

/**
 * 配置提醒文本
 */
interface RemindSettingsRouter {
    companion object {
        fun openServerRemindSettings(serverId: String) {
            f.a.a.b.e.a.c().a("/page/server/setting/remind").apply {
                Q("server_id_params",serverId)
            }.B()
        }
    }
}

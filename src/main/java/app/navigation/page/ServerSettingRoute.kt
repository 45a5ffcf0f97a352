/*
 * Sends the path "/page/server/setting" with the server id and its title, keyed "server_id_params"
 * and "server_title_params".
 */
package app.navigation.page

interface ServerSettingRoute {

    companion object ServerSettingNavigator {

        fun navigate(serverId: String, title: String) {
            f.a.a.b.e.a.c().a("/page/server/setting")
                .Q("server_id_params", serverId)
                .Q("server_title_params", title)
                .B()
        }
    }
}

/*
 * Sends the path "/page/server/setting/validate" with the server id and a PostServer under
 * "post_server_params", the same key the edit route uses.
 */
package app.navigation.page

import com.u17173.ark_data.model.PostServer

interface ServerValidateRoute {

    companion object ServerValidateNavigator {

        fun navigate(serverId: String, postServer: PostServer) {
            f.a.a.b.e.a.c().a("/page/server/setting/validate")
                .Q("server_id_params", serverId)
                .N("post_server_params", postServer)
                .B()
        }
    }
}

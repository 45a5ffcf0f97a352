/*
 * Sends the path "/page/server/edit" with a PostServer and the server id, icon and tag name. The
 * icon key is spelled "server_icon_param", without the trailing s, and whatever reads it must use
 * that exact spelling.
 */
package app.navigation.page

import com.u17173.ark_data.model.PostServer

interface ServerEditRoute {

    companion object ServerEditNavigator {

        fun navigate(
            serverId: String,
            serverIcon: String,
            serverTagName: String,
            postServer: PostServer
        ) {
            f.a.a.b.e.a.c().a("/page/server/edit")
                .N("post_server_params", postServer)
                .Q("server_icon_param", serverIcon)
                .Q("server_id_params", serverId)
                .Q("server_tag_name_params", serverTagName)
                .B()
        }
    }

}

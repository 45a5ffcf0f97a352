/*
 * Forwards four strings through Q and the PostServer through N, each under its own key, on the
 * "/page/server/setting/manager" chain, then calls B().
 */
package app.navigation.page

import com.u17173.ark_data.model.PostServer

/**
 * @description 社群设置
 */
interface ServerManagerRouter {
    companion object {
        /**
         * serverId is passed separately from postServer, under "server_id_params". The two channel
         * titles and the validation type are passed exactly as given, with no checks here.
         */
        fun openServerManager(
            serverId: String,
            postServer: PostServer,
            defaultChannelTitle: String,
            defaultReachedChannelTitle: String,
            serverValidationType: String
        ) {
            f.a.a.b.e.a.c().a("/page/server/setting/manager").apply {
                Q("server_id_params", serverId)
                Q("default_channel_title_params", defaultChannelTitle)
                Q("default_reached_channel_title_params", defaultReachedChannelTitle)
                Q("server_validation_type_setting_params", serverValidationType)
                N("post_server_params", postServer)
            }.B()
        }
    }
}

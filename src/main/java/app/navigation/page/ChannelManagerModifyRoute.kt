/*
 * Sends the path "/page/channel/manager/modify" with the server, category and channel ids and a
 * CreateChannelBody through one chain closed by B(). Each value goes under a key ending in
 * "_params".
 */
package app.navigation.page

import com.u17173.ark_data.model.CreateChannelBody

interface ChannelManagerModifyRoute {

    companion object ChannelManagerModifyNavigator {

        fun navigate(
            serverId: String,
            categoryId: String,
            channelId: String,
            createChannelBody: CreateChannelBody
        ) {
            f.a.a.b.e.a.c().a("/page/channel/manager/modify")
                .Q("server_id_params", serverId)
                .Q("category_id_params", categoryId)
                .Q("channel_id_params", channelId)
                .N("create_channel_body_params", createChannelBody)
                .B()
        }
    }
}

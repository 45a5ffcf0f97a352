/*
 * Chains "/page/channel/search" and passes serverId through Q for each of its two keys inside
 * apply, then calls B().
 */
package app.navigation.page

/**
 * 频道搜索
 */
interface ChannelSearchRouter {
    companion object {
        fun openChannelSearch(serverId: String) {
            f.a.a.b.e.a.c().a("/page/channel/search").apply {
                Q("server_id_params",serverId)
                Q("channel_id_params",serverId)
            }.B()
        }
    }
}

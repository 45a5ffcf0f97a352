/*
 * Sends the server and owner ids through Q and the Int member count through L, each under its own
 * key, on the "/page/channel/info/member" chain before B().
 */
package app.navigation.page

/**
 * 频道成员
 */
interface ChannelMemberInfoRouter {
    companion object {
        fun openChannelMemberInfo(serverId: String, memberCount: Int, ownerId: String) {
            f.a.a.b.e.a.c().a("/page/channel/info/member").apply {
                Q("serverIdParams", serverId)
                L("member_count_params", memberCount)
                Q("owner_id_params", ownerId)
            }.B()
        }
    }
}

/*
 * Passes serverId under "server_id_params" and categoryId under "category_id_params" through Q
 * inside apply, then calls B() once on the apply result.
 */
package app.navigation.page

/**
 * 创建频道
 */
interface ChannelCreateRouter {
    companion object {
        fun openChannelCreate(serverId: String, categoryId: String) {
            f.a.a.b.e.a.c().a("/page/channel/manager/create").apply {
                Q("server_id_params", serverId)
                Q("category_id_params", categoryId)
            }.B()
        }
    }
}

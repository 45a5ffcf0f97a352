// Routes of the stand-in backend (BackendServer) for categories and channels: create, rename, sort and delete,
// the channel list with the user's permissions, channel permissions and notify settings (app.api.ChannelCategoryApi
// and the channel calls of app.api.ServerApi).
package stubs.server

import com.u17173.ark_data.enumtype.PermissionType
import com.u17173.ark_data.model.BatchPostUpdateNotifiedBody
import com.u17173.ark_data.model.ChannelCategoryWithPermission
import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.CreateCategoryParams
import com.u17173.ark_data.model.CreateChannelParams
import com.u17173.ark_data.model.OperationResult
import com.u17173.ark_data.model.PostUpdateNotifiedBody
import com.u17173.ark_data.model.PutCategoryParams
import com.u17173.ark_data.model.SortCategoryParams
import com.u17173.ark_data.model.SortChannelParams

/** The category's server, after checking the user may manage its channels. */
private fun Req.managed(c: CategoryRec) = server(c.serverId).also { require(it, PermissionType.CHANNEL_MANAGE) }

/**
 * The sent channel, limited to its roles (type 2) where a role id list leaves out the default role, which every member
 * holds: for everyone the page sends every role.
 */
private fun Req.byRoles(c: CategoryRec) = body<CreateChannelParams>().channel.apply {
    val everyone = server(c.serverId).defaultRole.id.toInt()
    visitPermissionType = if (visitChannelRoleIds.isEmpty() || everyone in visitChannelRoleIds) 0 else 2
    createMessagePermissionType = if (createMessageRoleIds.isEmpty() || everyone in createMessageRoleIds) 0 else 2
}

private fun Req.categoryChannel(c: CategoryRec) = c.channels.firstOrNull { it.id == path("channelId") } ?: fail(404, "频道不存在")

internal fun BackendServer.channelRoutes() {
    api("GET", "servers/{serverId}/categories_v2") {
        val s = server()
        CommonResult(ChannelCategoryWithPermission(s.categories.map { store.category(it, me.id) },
            ChannelCategoryWithPermission.CurrentUserPermission(s.ownerId == me.id, s.members[me.id]?.roleIds?.toList())))
    }
    api("POST", "servers/{serverId}/categories") {
        val s = server()
        require(s, PermissionType.CHANNEL_MANAGE)
        CommonResult(store.category(store.addCategory(s, body<CreateCategoryParams>().category.title), me.id))
    }
    api("PUT", "servers/{serverId}/categories/{categoryId}") {
        val c = category()
        managed(c)
        c.title = body<PutCategoryParams>().title
        CommonResult(store.category(c, me.id))
    }
    api("DELETE", "servers/{serverId}/categories/{categoryId}") {
        val c = category()
        managed(c).categories -= c
        store.categories.remove(c.id)
        c.channels.forEach { store.channels.remove(it.id) }
        null
    }
    api("POST", "servers/{serverId}/set_category_position") {
        val s = server()
        require(s, PermissionType.CHANNEL_MANAGE)
        if (json().has("category_ids")) {
            val ids = body<SortCategoryParams>().categoryIds.map { it.toString() }
            s.categories.sortBy { c -> ids.indexOf(c.id).let { if (it < 0) Int.MAX_VALUE else it } }
            CommonResult(s.categories.map { store.category(it, me.id) })
        } else {
            for (sort in body<SortChannelParams>().categories) {
                val c = s.categories.firstOrNull { it.id == sort.categoryId.toString() } ?: continue
                val moved = sort.channelIds.mapNotNull { store.channels[it.toString()] }.filter { it.serverId == s.id }
                s.categories.forEach { it.channels -= moved.toSet() }
                c.channels.addAll(0, moved)
            }
            CommonResult(s.channels.map { store.channel(it, me.id) })
        }
    }
    api("POST", "categories/{categoryId}/channels") {
        val c = category()
        managed(c)
        CommonResult(store.channel(store.addChannel(c, byRoles(c)), me.id))
    }
    api("PUT", "categories/{categoryId}/channels/{channelId}") {
        val c = category()
        managed(c)
        val ch = categoryChannel(c)
        ch.body = byRoles(c)
        CommonResult(store.channel(ch, me.id))
    }
    api("DELETE", "categories/{categoryId}/channels/{channelId}") {
        val c = category()
        managed(c)
        val ch = categoryChannel(c)
        c.channels -= ch
        store.channels.remove(ch.id)
        null
    }
    api("GET", "channels/{channelId}/permissions") { CommonResult(store.permissionList(store.channelPerms(channel(), me.id))) }
    api("POST", "channels/{channelId}/update_notify_settings") {
        channel().notify[me.id] = body<PostUpdateNotifiedBody>().needNotified
        CommonResult(OperationResult(true))
    }
    api("POST", "channels/update_notify_settings") {
        body<BatchPostUpdateNotifiedBody>().channels.forEach { store.channels[it.id.toString()]?.notify?.put(me.id, it.needNotified) }
        CommonResult(OperationResult(true))
    }
}

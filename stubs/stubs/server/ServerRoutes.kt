// Routes of the stand-in backend (BackendServer) for servers: create, edit, delete, search and recommend, join
// (by invite or answering the validation questions) and leave, invites, members, roles, reports, tags and banners
// (app.api.ServerApi). Joining and leaving push user_join / user_leave on the server's topic.
package stubs.server

import com.u17173.ark_data.enumtype.MessageType
import com.u17173.ark_data.enumtype.PermissionType
import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.CreateRoleData
import com.u17173.ark_data.model.DiscoverBannerBean
import com.u17173.ark_data.model.InviteCode
import com.u17173.ark_data.model.InviteInfo
import com.u17173.ark_data.model.ModifyUserRolesData
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.PostServerValidateQuestion
import com.u17173.ark_data.model.PutRoleData
import com.u17173.ark_data.model.RoleBodgeColors
import com.u17173.ark_data.model.RoleServerUser
import com.u17173.ark_data.model.Server
import com.u17173.ark_data.model.ServerInviteItems
import com.u17173.ark_data.model.ServerModifyAlias
import java.util.UUID

private fun Req.servers(list: List<ServerRec>) =
    page(list.map { store.server(it, me.id) }, { it.id!! })

private fun Req.inviteInfo(invite: InviteRec): InviteInfo {
    val s = server(invite.serverId)
    return InviteInfo(invite.id, store.user(store.users.getValue(invite.invitorId)), store.server(s, me.id, latestMembers = true),
        me.id in s.members, invite.code, "${me.id}:${invite.code}" in store.guessed)
}

/** The user's invite to the server, made on first asking (servers/{id}/invite_code; the server answers it too). */
private fun Req.invite(s: ServerRec) = store.invites.values.firstOrNull { it.serverId == s.id && it.invitorId == me.id }
    ?: InviteRec(store.nextId(), UUID.randomUUID().toString().replace("-", "").take(8), s.id, me.id).also { store.invites[it.code] = it }

private fun Req.role(s: ServerRec, id: String = path("roleId")) = s.roles.firstOrNull { it.id == id } ?: fail(404, "身份组不存在")

internal fun BackendServer.serverRoutes() {
    api("POST", "servers") {
        realName()
        val s = ServerRec(store.nextId(), me.id, body<PostServer>())
        store.servers[s.id] = s
        s.roles += RoleRec(store.nextId(), s.id, "全体成员", true,
            store.permissions.filter { it.slug in store.defaultPermissions }.mapNotNull { it.id }.toMutableSet())
        val channel = store.addChannel(store.addCategory(s, "文字频道"), CreateChannelBody("大厅"))
        s.settings.defaultChannelId = s.settings.defaultChannelId ?: channel.id.toInt()
        s.settings.defaultReachedChannelId = s.settings.defaultReachedChannelId ?: channel.id.toInt()
        store.join(s, me, null)
        CommonResult(store.server(s, me.id))
    }
    api("PUT", "servers/{serverId}") {
        val s = server()
        require(s, PermissionType.SERVER_MANAGE)
        val post = body<PostServer>()
        if (post.validation == null) post.validation = s.settings.validation
        s.settings = post
        CommonResult(store.server(s, me.id))
    }
    api("DELETE", "servers/{serverId}") {
        val s = server()
        if (s.ownerId != me.id) fail(403, "只有创建者可以解散服务器")
        if (query("title") != s.settings.title) fail(422, "服务器名称不正确")
        store.servers.remove(s.id)
        store.users.values.forEach { it.serverIds -= s.id }
        "ok"
    }
    api("GET", "servers") {
        val title = query("title").orEmpty()
        servers(store.servers.values.filter { s ->
            val p = s.settings
            (p.searchType == 0 && title.isNotEmpty() && p.title.orEmpty().contains(title, ignoreCase = true)) ||
                (p.searchType <= 1 && (title == s.id || title == p.secretCode?.ifEmpty { null } || store.invites[title]?.serverId == s.id))
        })
    }
    api("GET", "servers/recommend") {
        val tag = query("tag_id")
        servers(store.servers.values.filter { it.settings.searchType == 0 && (tag == null || it.settings.tagId == tag) }
            .sortedByDescending { it.members.size })
    }
    api("GET", "servers/guess_server") {
        val invite = store.inviteVisits.asReversed().mapNotNull { store.invites[it] }
            .firstOrNull { store.servers[it.serverId]?.members?.containsKey(me.id) == false && "${me.id}:${it.code}" !in store.guessed }
        invite?.let { store.guessed += "${me.id}:${it.code}" }
        CommonResult(invite?.let { inviteInfo(it) })
    }
    api("GET", "servers/{serverId}/with_latest_seen_members") {
        val s = server()
        CommonResult(store.server(s, me.id, latestMembers = true).apply {
            if (PermissionType.INVITE_JOIN in store.perms(s, me.id)) inviteCode = invite(s).code
        })
    }
    api("GET", "servers/{serverId}/permissions") { CommonResult(store.permissionList(store.perms(server(), me.id))) }
    api("POST", "servers/{serverId}/join") {
        val s = server()
        if (me.id !in s.members) {
            realName()
            val validation = s.settings.validation
            val type = validation?.type ?: "none"
            if (type == "reject_all") fail(403, "该服务器暂不允许加入")
            val json = json()
            var answers: MessageRec? = null
            val code = if (json.has("invite_code")) {
                if (type != "none") fail(422, "请先回答入群问题")
                json.get("invite_code").asString
            } else {
                val post = body<PostServerValidateQuestion>()
                if (type == "correct_answer") {
                    if (post.answers.firstOrNull()?.answer?.trim() != validation?.validateAnswer?.trim()) fail(422, "答案不正确")
                } else if (type != "none") {
                    validation?.sendChannelId?.let { store.channels[it] }?.let { ch ->
                        answers = store.post(ch, me.id, post.answers.joinToString("\n") { "${it.question.orEmpty()}\n${it.answer.orEmpty()}" }) {
                            validateText = validation.validateQuestionText
                            attachments = post.answers.mapNotNull { it.attachment?.apply { url = store.cdn(key) } }.ifEmpty { null }
                        }
                    }
                }
                post.luckyword
            }
            store.join(s, me, code)
            backend.push("server:${s.id}", "user_join", mapOf("user" to store.serverUser(s.id, me.id)))
            answers?.let { backend.announce(it) }
            s.settings.defaultReachedChannelId?.let { store.channels[it.toString()] }
                ?.let { backend.announce(store.post(it, me.id, "", MessageType.SYSTEM_WELCOME)) }
        }
        CommonResult(store.server(s, me.id))
    }
    api("POST", "servers/{serverId}/leave") {
        val s = server()
        if (s.ownerId == me.id) fail(422, "创建者不能退出服务器")
        val user = store.serverUser(s.id, member(s).userId)
        s.members.remove(me.id)
        me.serverIds -= s.id
        backend.push("server:${s.id}", "user_leave", mapOf("user" to user))
        "ok"
    }
    api("POST", "servers/{serverId}/alias") {
        member(server()).alias = body<ServerModifyAlias>().alias.ifEmpty { null }
        "ok"
    }
    api("POST", "servers/{serverId}/mark_read") {
        server().channels.forEach { ch -> ch.messages.lastOrNull()?.let { ch.readUpTo[me.id] = it.id.toInt() } }
        null
    }
    api("POST", "servers/{serverId}/report") { server(); report("server", path("serverId")) }
    api("POST", "servers/parse_validate_question") {
        val text = body<Server.Validation.QuestionText>().validateQuestionText
        CommonResult(Server.Validation("answers", text, validateQuestion = store.questions(text)))
    }
    api("GET", "servers/{serverId}/invite_code") {
        val s = server()
        require(s, PermissionType.INVITE_JOIN)
        CommonResult(InviteCode(invite(s).code))
    }
    api("GET", "servers/{serverId}/invite_manage") {
        val s = server()
        require(s, PermissionType.INVITE_MANAGE)
        CommonResult(ServerInviteItems(store.invites.values.filter { it.serverId == s.id }
            .map { ServerInviteItems.InviteItem(it.id, it.code, it.count, store.user(store.users.getValue(it.invitorId))) }.toMutableList()))
    }
    api("DELETE", "invites/{inviteCode}") {
        val invite = store.invites[path("inviteCode")] ?: fail(404, "邀请码不存在")
        if (invite.invitorId != me.id) require(server(invite.serverId), PermissionType.INVITE_MANAGE)
        store.invites.remove(invite.code)
        "ok"
    }
    api("GET", "invites/parse") {
        val code = query("invite_url").orEmpty().trimEnd('/').substringAfterLast('/')
        CommonResult(inviteInfo(store.invites[code] ?: fail(404, "邀请链接无效或已过期")))
    }
    api("GET", "servers/{serverId}/members") {
        val s = server()
        val size = query("page_size")?.toIntOrNull() ?: 30
        val index = query("page")?.toIntOrNull() ?: 0
        // the members outside the role groups of role_with_members (those holding no role), a page at a time
        CommonResult(s.members.values.filter { it.roleIds.isEmpty() }.drop(index * size).take(size).map { store.serverUser(s.id, it.userId) })
    }
    api("GET", "servers/{serverId}/search_members") {
        val s = server()
        val search = query("search").orEmpty()
        CommonResult(s.members.values.filter { m ->
            val u = store.users.getValue(m.userId)
            search.isEmpty() || m.userId == search || listOfNotNull(u.username, m.alias).any { it.contains(search, ignoreCase = true) }
        }.map { store.serverUser(s.id, it.userId) })
    }
    api("GET", "servers/{serverId}/users/{userId}") {
        val s = server()
        if (path("userId") !in s.members) fail(404, "该用户不是服务器成员")
        store.userInfo(s.id, path("userId"), me.id)
    }
    api("GET", "servers/{serverId}/roles") {
        val s = server()
        CommonResult(s.roles.map { store.role(s, it) })
    }
    api("GET", "servers/{serverId}/role_with_members") {
        val s = server()
        CommonResult(s.roles.filter { !it.isDefault }.map { RoleServerUser(it.id, it.name, 0, store.roleUserIds(s, it).map { id -> store.serverUser(s.id, id) }) } +
            // the default role's members (those holding no role) come a page at a time from servers/{id}/members
            s.defaultRole.let { r -> RoleServerUser(r.id, r.name, 1, emptyList()) })
    }
    api("GET", "roles/badge_colors") { CommonResult(RoleBodgeColors(store.badgeColors)) }
    api("POST", "servers/{serverId}/roles") {
        val s = server()
        require(s, PermissionType.ROLE_MANAGE)
        val role = RoleRec(store.nextId(), s.id, body<CreateRoleData>().name, false, mutableSetOf()).apply { badgeColor = store.badgeColors.first() }
        s.roles += role
        CommonResult(store.role(s, role))
    }
    api("PUT", "servers/{serverId}/roles/{roleId}") {
        val s = server()
        require(s, PermissionType.ROLE_MANAGE)
        val role = role(s)
        val data = body<PutRoleData>()
        role.name = data.name
        role.permissionIds.clear()
        role.permissionIds += data.permissions.map { it.toString() }.filter { id -> store.permissions.any { it.id == id } }
        role.useBadgeColor = data.useBadgeColor
        role.badgeColor = data.badgeColor
        if (!role.isDefault) data.users?.map { it.toString() }?.let { ids ->
            s.members.values.forEach { m -> if (m.userId in ids) m.roleIds += role.id else m.roleIds -= role.id }
        }
        CommonResult(store.role(s, role))
    }
    api("DELETE", "servers/{serverId}/roles/{roleId}") {
        val s = server()
        require(s, PermissionType.ROLE_MANAGE)
        val role = role(s)
        if (role.isDefault) fail(422, "默认身份组不能删除")
        s.roles -= role
        s.members.values.forEach { it.roleIds -= role.id }
        "ok"
    }
    api("POST", "servers/{serverId}/user/{userId}/roles") {
        val s = server()
        require(s, PermissionType.ROLE_MANAGE)
        val m = s.members[path("userId")] ?: fail(404, "该用户不是服务器成员")
        m.roleIds.clear()
        m.roleIds += body<ModifyUserRolesData>().roleIds.map { it.toString() }.filter { id -> s.roles.any { it.id == id && !it.isDefault } }
        "ok"
    }
    api("GET", "tags", auth = false) { CommonResult(store.tags) }
    api("GET", "explore/banners") {
        CommonResult(store.banners.map { DiscoverBannerBean(store.cdn(it.cover), it.title, backend.url() + it.url.orEmpty()) })
    }
}

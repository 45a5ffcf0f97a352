// Routes of the stand-in backend (BackendServer) for messages: pages, send (text with mentions and quotes,
// attachments, stickers), edit, delete, reactions, pins, read marks and search (app.api.MessageApi). Changes go out
// on the socket: server:<id> gets new_message, parse_url, pinned_message, message(s)_deleted; a user:<id> topic gets
// the notifications of private chat messages, of mentions and of channels the user asked to be notified of.
package stubs.server

import com.u17173.ark_data.enumtype.MessageType
import com.u17173.ark_data.enumtype.PermissionType
import com.u17173.ark_data.enumtype.RtmUserEvent
import com.u17173.ark_data.model.Attachment
import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.DeleteMessages
import com.u17173.ark_data.model.DeleteMultipleMessageNotification
import com.u17173.ark_data.model.DeleteSingleMessageNotification
import com.u17173.ark_data.model.NotificationMessage
import com.u17173.ark_data.model.NotificationPrivateChatMessage
import com.u17173.ark_data.model.Page
import com.u17173.ark_data.model.ParseUrlResult
import com.u17173.ark_data.model.PinnedMessage
import com.u17173.ark_data.model.PostMessage
import com.u17173.ark_data.model.PostReaction
import com.u17173.ark_data.model.PostReactionResult
import com.u17173.ark_data.model.PostSticker
import com.u17173.ark_data.model.ReactionUser
import com.u17173.ark_data.model.SearchMetaData
import com.u17173.ark_data.model.SearchPage

/** Pushes the events of a new message: on its server's topic, and the notifications on the users' topics. */
internal fun BackendServer.announce(m: MessageRec) {
    val ch = store.channels.getValue(m.channelId)
    val sender = store.serverUser(ch.serverId, m.userId)
    if (ch.serverId == null) {
        // a private chat's message goes to the other user's own topic: the message for an open chat, then the notification
        for (id in ch.userIds - m.userId) {
            push("user:$id", "new_message", mapOf("content" to store.message(m, id)))
            store.embeds(m, id)?.let { push("user:$id", "parse_url", mapOf("content" to ParseUrlResult(m.id, it))) }
            push("user:$id", RtmUserEvent.NOTIFICATION_LATEST_CHAT_MESSAGE_CREATED, NotificationPrivateChatMessage(store.channel(ch, id), sender, m.content))
        }
        return
    }
    push("server:${ch.serverId}", "new_message", mapOf("content" to store.message(m, null)))
    store.embeds(m, null)?.let { push("server:${ch.serverId}", "parse_url", mapOf("content" to ParseUrlResult(m.id, it))) }
    for (id in store.servers.getValue(ch.serverId).members.keys - m.userId) {
        if (PermissionType.VISIT_CHANNEL in store.channelPerms(ch, id) && (store.mentions(m, id) || ch.notify[id] == true)) {
            push("user:$id", RtmUserEvent.NOTIFICATION_LATEST_MESSAGE_CREATED, NotificationMessage(store.channel(ch, id), sender, m.content))
            pushNotification(m, id)
        }
    }
}

/** A message of a channel the user may read. */
private fun Req.readableMessage() = message().also { readable(store.channels.getValue(it.channelId)) }

private fun Req.attachment(key: String, type: String?, filename: String?): Attachment {
    val (stored, bytes) = store.uploads[key] ?: fail(422, "附件未上传")
    val size = store.imageSize(key)
    return Attachment(filename, key.substringAfterLast('.', ""), size?.first ?: 0, size?.second ?: 0, key, type ?: stored,
        bytes.size.toLong(), bytes.size.toLong(), store.cdn(key))
}

internal fun BackendServer.messageRoutes() {
    api("GET", "channels/{channelId}/messages") {
        val ch = readable(channel())
        var list = store.visible(ch, me.id)
        if (query("is_pinned") == "1") list = list.filter { it.pinnedBy != null }
        // newest first, as the chat reads a page: "after" goes on to older messages, "before" back to newer ones
        val page = page(list.asReversed(), { it.id }, 40, query("around"))
        Page(page.data!!.map { store.message(it, me.id) }, page.metadata)
    }
    api("POST", "channels/{channelId}/messages") {
        val ch = readable(channel())
        if (PermissionType.CREATE_MESSAGE !in store.channelPerms(ch, me.id)) fail(403, "没有在该频道发言的权限")
        realName()
        if (me.captchaRequired) fail(403, "请先完成验证", "require_captcha_verified")
        val m = if (json().has("sticker_id")) {
            val post = body<PostSticker>()
            val sticker = store.stickers[post.stickerId] ?: fail(404, "表情不存在")
            store.post(ch, me.id, "") { stickerId = sticker.id; nonce = post.nonce }
        } else {
            val post = body<PostMessage>()
            val attachments = post.attachments?.map { attachment(it.id ?: fail(422, "附件未上传"), it.type, it.filename) }
            if (post.content.isNullOrBlank() && attachments.isNullOrEmpty()) fail(422, "消息不能为空")
            store.post(ch, me.id, post.content.orEmpty()) {
                nonce = post.nonce
                quoteId = post.quote?.takeIf { store.messages[it]?.channelId == ch.id }
                this.attachments = attachments
            }
        }
        backend.announce(m)
        CommonResult(store.message(m, me.id))
    }
    api("PUT", "channels/{channelId}/messages/{messageId}") {
        val m = message()
        if (m.userId != me.id || m.channelId != path("channelId")) fail(403, "只能编辑自己的消息")
        m.content = body<PostMessage>().content
        m.lastEditAt = java.util.Date()
        CommonResult(store.message(m, me.id))
    }
    api("POST", "channels/{channelId}/messages/batch_delete") {
        val ch = readable(channel())
        val list = body<DeleteMessages>().messageIds.mapNotNull { id -> ch.messages.firstOrNull { it.id == id.toString() } }
        val manager = ch.serverId != null && PermissionType.MESSAGE_MANAGE in store.channelPerms(ch, me.id)
        if (!manager && list.any { it.userId != me.id }) fail(403, "只能删除自己的消息")
        ch.messages -= list.toSet()
        list.forEach { store.messages.remove(it.id) }
        if (ch.serverId != null && list.isNotEmpty()) backend.push("server:${ch.serverId}", "messages_deleted",
            DeleteMultipleMessageNotification(list.map { it.id }, ch.id, me.id))
        if (ch.serverId == null) list.forEach { m -> ch.userIds.forEach { backend.push("user:$it", "message_deleted", DeleteSingleMessageNotification(m.id, ch.id)) } }
        null
    }
    api("GET", "messages/{messageId}/reaction_groups") {
        val m = readableMessage()
        CommonResult(m.reactions.keys.map { store.reaction(m, it, me.id) })
    }
    api("POST", "messages/{messageId}/reactions") {
        val m = readableMessage()
        val emojiId = body<PostReaction>().emojiId
        if (store.emojis.none { it.id == emojiId }) fail(404, "表情不存在")
        val users = m.reactions.getOrPut(emojiId) { mutableListOf() }
        if (me.id !in users) users += me.id
        me.recentEmojiIds -= emojiId
        me.recentEmojiIds.add(0, emojiId)
        while (me.recentEmojiIds.size > 8) me.recentEmojiIds.removeAt(8)
        CommonResult(PostReactionResult(store.reaction(m, emojiId, me.id)))
    }
    api("DELETE", "messages/{messageId}/reactions/{emojiId}") {
        val m = readableMessage()
        val emojiId = path("emojiId")
        m.reactions[emojiId]?.let { it -= me.id; if (it.isEmpty()) m.reactions.remove(emojiId) }
        CommonResult(PostReactionResult(store.reaction(m, emojiId, me.id)))
    }
    api("GET", "messages/{messageId}/reactions/{emojiId}") {
        val m = readableMessage()
        val emoji = store.emojis.firstOrNull { it.id == path("emojiId") }
        val page = page(m.reactions[path("emojiId")].orEmpty(), { it })
        val serverId = store.channels.getValue(m.channelId).serverId
        Page(page.data!!.map { ReactionUser(store.serverUser(serverId, it), emoji) }, page.metadata)
    }
    api("POST", "messages/{messageId}/pin") {
        val m = readableMessage()
        val ch = store.channels.getValue(m.channelId)
        if (ch.serverId != null && PermissionType.MESSAGE_MANAGE !in store.channelPerms(ch, me.id)) fail(403, "没有置顶消息的权限")
        if (m.pinnedBy == null) {
            m.pinnedBy = me.id
            m.pinSeq = store.nextId().toInt()
            backend.announce(store.post(ch, me.id, "", MessageType.SYSTEM_PINNED) { pinnedRefId = m.id })
            if (ch.serverId != null) backend.push("server:${ch.serverId}", "pinned_message", mapOf("content" to store.message(m, null)))
        }
        null
    }
    api("POST", "messages/{messageId}/unpin") {
        val m = readableMessage()
        val ch = store.channels.getValue(m.channelId)
        if (ch.serverId != null && PermissionType.MESSAGE_MANAGE !in store.channelPerms(ch, me.id)) fail(403, "没有取消置顶的权限")
        m.pinnedBy = null
        null
    }
    api("GET", "channels/{channelId}/pin_info") {
        val ch = readable(channel())
        val pinned = store.visible(ch, me.id).filter { it.pinnedBy != null }
        val unread = pinned.filter { it.pinSeq > (ch.pinReadUpTo[me.id] ?: 0) }.maxByOrNull { it.pinSeq }
        CommonResult(PinnedMessage(unread?.let { store.message(it, me.id) }, pinned.size))
    }
    api("POST", "channels/{channelId}/mark_pinned_message_read") {
        val ch = readable(channel())
        ch.pinReadUpTo[me.id] = ch.messages.maxOfOrNull { it.pinSeq } ?: 0
        null
    }
    api("POST", "channels/{channelId}/mark_read") {
        val ch = readable(channel())
        ch.messages.lastOrNull()?.let { ch.readUpTo[me.id] = it.id.toInt() }
        null
    }
    api("GET", "servers/{serverId}/messages/search") {
        val s = server()
        val title = query("title").orEmpty()
        val size = query("page_size")?.toIntOrNull() ?: 40
        val number = query("page")?.toIntOrNull() ?: 1
        val found = s.channels.filter { PermissionType.VISIT_CHANNEL in store.channelPerms(it, me.id) }.flatMap { store.visible(it, me.id) }
            .filter { title.isNotEmpty() && it.content.orEmpty().contains(title, ignoreCase = true) }.sortedByDescending { it.id.toInt() }
        SearchPage(found.drop((number - 1) * size).take(size).map { store.message(it, me.id) },
            SearchMetaData(number, ((found.size + size - 1) / size).coerceAtLeast(1)))
    }
}

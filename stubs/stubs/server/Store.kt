// State of the stand-in backend (see BackendServer): users and their sessions, servers with roles, members,
// categories, channels and invites, messages, private chats, stickers, uploads, and the catalogs the app reads
// (permissions, tags, districts, emojis, sticker sets, badge colors, banners). Builds the app's models from it.
package stubs.server

import com.u17173.ark_data.enumtype.MessageType
import com.u17173.ark_data.enumtype.PermissionType
import com.u17173.ark_data.model.Attachment
import com.u17173.ark_data.model.Channel
import com.u17173.ark_data.model.ChannelCategory
import com.u17173.ark_data.model.City
import com.u17173.ark_data.model.CommonServer
import com.u17173.ark_data.model.Country
import com.u17173.ark_data.model.CreateChannelBody
import com.u17173.ark_data.model.DiscoverBannerBean
import com.u17173.ark_data.model.Embed
import com.u17173.ark_data.model.Emoji
import com.u17173.ark_data.model.Host
import com.u17173.ark_data.model.Icon
import com.u17173.ark_data.model.InviteEmbed
import com.u17173.ark_data.model.Message
import com.u17173.ark_data.model.NormalEmbed
import com.u17173.ark_data.model.Permission
import com.u17173.ark_data.model.PinnedExtraData
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.PrivateChatModel
import com.u17173.ark_data.model.Province
import com.u17173.ark_data.model.Reaction
import com.u17173.ark_data.model.Role
import com.u17173.ark_data.model.Server
import com.u17173.ark_data.model.ServerUser
import com.u17173.ark_data.model.ServerUserInfo
import com.u17173.ark_data.model.Sticker
import com.u17173.ark_data.model.StickerSet
import com.u17173.ark_data.model.Tag
import com.u17173.ark_data.model.UnReadMessage
import com.u17173.ark_data.model.User
import com.u17173.ark_data.model.ValidateExtraData
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.Date
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import javax.imageio.ImageIO

internal class UserRec(val id: String, val phone: String?) {
    var username: String? = null
    var summary: String? = null
    var avatarKey: String? = null
    var gender: String? = null
    var countryId: Int? = null
    var provinceId: Int? = null
    var cityId: Int? = null
    var email: String? = null
    var password: String? = null
    var hasUpdatedProfile = false
    var realName: String? = null
    var banned = false
    var captchaRequired = false
    var captchaChallenge: String? = null
    var lastSeenAt = Date()
    val serverIds = mutableListOf<String>()
    val stickerSetIds = mutableListOf<String>()
    val favoriteStickerIds = mutableListOf<String>()
    val recentEmojiIds = mutableListOf<String>()
}

internal class MemberRec(val userId: String, var alias: String? = null, val roleIds: MutableSet<String> = linkedSetOf())

internal class RoleRec(val id: String, val serverId: String, var name: String, val isDefault: Boolean, val permissionIds: MutableSet<String>) {
    var badgeColor: String? = null
    var useBadgeColor = false
}

/** A server; its editable settings are kept as the PostServer the app sent. */
internal class ServerRec(val id: String, val ownerId: String, var settings: PostServer) {
    val members = LinkedHashMap<String, MemberRec>()
    val roles = mutableListOf<RoleRec>()
    val categories = mutableListOf<CategoryRec>()
    val defaultRole: RoleRec get() = roles.first { it.isDefault }
    val channels: List<ChannelRec> get() = categories.flatMap { it.channels }
}

internal class CategoryRec(val id: String, val serverId: String, var title: String) {
    val channels = mutableListOf<ChannelRec>()
}

/** A server channel (serverId set) or a private chat between userIds. The maps are by user id. */
internal class ChannelRec(val id: String, val serverId: String?, var body: CreateChannelBody, val userIds: List<String> = emptyList()) {
    val messages = mutableListOf<MessageRec>()
    val notify = HashMap<String, Boolean>()
    val readUpTo = HashMap<String, Int>()
    val pinReadUpTo = HashMap<String, Int>()
    val clearedUpTo = HashMap<String, Int>()
    val hiddenFor = HashSet<String>()
}

internal class MessageRec(val id: String, val channelId: String, val userId: String, var content: String?, val type: Int = MessageType.USER) {
    var nonce: String? = null
    var attachments: List<Attachment>? = null
    var stickerId: String? = null
    var quoteId: String? = null
    val createdAt = Date()
    var lastEditAt: Date? = null
    var pinnedBy: String? = null
    var pinSeq = 0
    var pinnedRefId: String? = null
    var validateText: String? = null
    /** Emoji id to the ids of the users who reacted with it. */
    val reactions = LinkedHashMap<String, MutableList<String>>()
}

internal class InviteRec(val id: String, val code: String, val serverId: String, val invitorId: String) {
    var count = 0
}

internal class ReportRec(val kind: String, val targetId: String, val reporterId: String, val name: String, val info: String)

internal class Store(private val backend: BackendServer) {

    private var seq = 0
    fun nextId() = (++seq).toString()

    val users = LinkedHashMap<String, UserRec>()
    val tokens = HashMap<String, String>()
    val verifyCodes = HashMap<String, String>()
    val servers = LinkedHashMap<String, ServerRec>()
    val categories = HashMap<String, CategoryRec>()
    val channels = HashMap<String, ChannelRec>()
    val messages = HashMap<String, MessageRec>()
    val invites = LinkedHashMap<String, InviteRec>()
    /** Invite codes whose page on the host was opened, latest last (servers/guess_server offers them). */
    val inviteVisits = mutableListOf<String>()
    val guessed = HashSet<String>()
    /** Uploaded files by key: content type and bytes (the upload host stores them, the CDN serves them). */
    val uploads = HashMap<String, Pair<String, ByteArray>>()
    val uploadTokens = HashSet<String>()
    val reports = mutableListOf<ReportRec>()
    var realNameRequired = false
    var tip: String? = null

    val permissions = listOf(
        PermissionType.SERVER_MANAGE to "管理服务器", PermissionType.CHANNEL_MANAGE to "管理频道",
        PermissionType.ROLE_MANAGE to "管理身份组", PermissionType.MEMBER_MANAGE to "管理成员",
        PermissionType.INVITE_MANAGE to "管理邀请", PermissionType.MESSAGE_MANAGE to "管理违规内容",
        PermissionType.MENTION_EVERYONE to "提及所有人", PermissionType.CREATE_MESSAGE to "发送消息",
        PermissionType.VISIT_CHANNEL to "访问频道", PermissionType.INVITE_JOIN to "邀请成员"
    ).map { (slug, title) -> Permission(nextId(), slug, title, title) }
    val defaultPermissions = setOf(PermissionType.CREATE_MESSAGE, PermissionType.VISIT_CHANNEL, PermissionType.INVITE_JOIN)
    val tags = listOf("游戏", "动漫", "学习", "音乐", "生活").map { Tag(nextId(), it) }
    val countries: List<Country> = listOf(district(Country(), "中国") {
        it.districts = listOf(
            district(Province(), "北京") { p -> p.districts = listOf(district(City(), "北京市") {}) },
            district(Province(), "上海") { p -> p.districts = listOf(district(City(), "上海市") {}) },
            district(Province(), "广东") { p -> p.districts = listOf(district(City(), "广州") {}, district(City(), "深圳") {}) })
    })
    val emojis = listOf("grinning" to "😀", "joy" to "😂", "heart_eyes" to "😍", "thumbsup" to "👍", "clap" to "👏",
        "heart" to "❤️", "fire" to "🔥", "tada" to "🎉", "thinking" to "🤔", "cry" to "😢", "ok_hand" to "👌", "pray" to "🙏")
        .map { (alias, raw) -> Emoji(alias, nextId(), raw) }
    val stickerSets = LinkedHashMap<String, StickerSet>()
    val stickers = LinkedHashMap<String, Sticker>()
    val badgeColors = arrayListOf("#a6b2c2", "#f5a623", "#4a90e2", "#7ed321", "#d0021b", "#9013fe", "#50e3c2")
    /** Banners with the cover as an upload key and the url as a path on the host. */
    val banners = mutableListOf<DiscoverBannerBean>()

    init {
        for ((name, color) in listOf("默认" to 0xF5A623, "日常" to 0x4A90E2)) {
            val set = StickerSet(nextId(), name, name)
            set.stickers = (1..4).map { i ->
                Sticker(nextId(), set.id, "$name$i", image("ark/stickers/${set.id}_$i.png", color + i * 0x1010), "png", 64, 64)
                    .also { stickers[it.id] = it }
            }
            set.icon = Icon("png", 64, 64, set.stickers!!.first().key)
            stickerSets[set.id] = set
        }
        banners += DiscoverBannerBean(image("ark/banners/welcome.png", 0x50E3C2, 96), "欢迎", "")
    }

    private fun <T : com.u17173.ark_data.model.District> district(d: T, name: String, init: (T) -> Unit): T =
        d.apply { id = nextId(); this.name = name; init(this) }

    /** Stores a square PNG of one color under the key and returns the key. */
    private fun image(key: String, rgb: Int, size: Int = 64): String {
        val raw = ByteArrayOutputStream()
        repeat(size) { raw.write(0); repeat(size) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) } }
        val pixels = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(raw.toByteArray()) } }.toByteArray()
        val png = ByteArrayOutputStream()
        val out = DataOutputStream(png)
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        for ((type, data) in listOf("IHDR" to ByteBuffer.allocate(13).putInt(size).putInt(size).put(byteArrayOf(8, 2, 0, 0, 0)).array(),
                "IDAT" to pixels, "IEND" to ByteArray(0))) {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }
            out.writeInt(data.size); out.write(type.toByteArray()); out.write(data); out.writeInt(crc.value.toInt())
        }
        uploads[key] = "image/png" to png.toByteArray()
        return key
    }

    /** Width and height of an uploaded image, null for other files. */
    fun imageSize(key: String): Pair<Int, Int>? = uploads[key]?.second?.let { bytes ->
        ImageIO.createImageInputStream(ByteArrayInputStream(bytes))?.use { input ->
            ImageIO.getImageReaders(input).asSequence().firstOrNull()?.run { this.input = input; getWidth(0) to getHeight(0) }
        }
    }

    fun cdn(key: String?): String? = if (key.isNullOrEmpty() || key.startsWith("http")) key else backend.cdnUrl + key

    // --- users

    fun newUser(phone: String?) = UserRec(nextId(), phone).also { users[it.id] = it }

    private fun districtLabel(u: UserRec): String? {
        val country = countries.firstOrNull { it.id == u.countryId?.toString() }
        val province = country?.districts?.firstOrNull { it.id == u.provinceId?.toString() }
        val city = province?.districts?.firstOrNull { it.id == u.cityId?.toString() }
        return listOfNotNull(country?.name, province?.name, city?.name).joinToString(" ").ifEmpty { null }
    }

    fun user(u: UserRec) = User(u.username, u.email, null, null, u.summary, cdn(u.avatarKey), u.gender, u.id, null, districtLabel(u),
        u.phone?.let { if (it.length > 7) it.take(3) + "****" + it.takeLast(4) else it },
        u.countryId, u.provinceId, u.cityId, null, u.hasUpdatedProfile)

    fun serverUser(serverId: String?, userId: String): ServerUser {
        val u = users.getValue(userId)
        val s = serverId?.let { servers[it] }
        val m = s?.members?.get(userId)
        return ServerUser(m?.alias, cdn(u.avatarKey), districtLabel(u), u.email, u.gender, u.hasUpdatedProfile, u.id,
            backend.isOnline(u.id), m?.let { s.roles.filter { r -> r.id in it.roleIds }.map(::roleBrief) }, u.summary, u.username, u.lastSeenAt)
    }

    /** A user's card, in a server (with alias and roles) or not, with the servers shared with the viewer. */
    fun userInfo(serverId: String?, userId: String, viewer: String): ServerUserInfo {
        val su = serverUser(serverId, userId)
        val common = users.getValue(userId).serverIds.filter { it in users.getValue(viewer).serverIds }.mapNotNull { servers[it] }
            .map { CommonServer(cdn(it.settings.icon).orEmpty(), it.id, it.settings.title) }
        return ServerUserInfo(su.id, su.username, su.alias, su.avatar, su.gender, su.districtLabel, su.summary, su.isOnline,
            su.roles, common.toMutableList(), mutableListOf())
    }

    // --- servers, roles, permissions

    fun roleBrief(r: RoleRec) = Role(r.id, r.name, if (r.isDefault) 1 else 0, null, r.serverId, r.badgeColor, r.useBadgeColor)

    fun roleUserIds(s: ServerRec, r: RoleRec) =
        if (r.isDefault) s.members.keys.toList() else s.members.values.filter { r.id in it.roleIds }.map { it.userId }

    fun role(s: ServerRec, r: RoleRec) = roleBrief(r).apply {
        permissions = this@Store.permissions.map { it.copy(roleHasPermission = it.id in r.permissionIds) }
        users = ArrayList(roleUserIds(s, r).map { serverUser(s.id, it) })
    }

    /** Permission slugs of a user in a server: all for the owner, else those of the default role and the member's roles. */
    fun perms(s: ServerRec, userId: String): Set<String> {
        if (userId == s.ownerId) return permissions.mapNotNull { it.slug }.toSet()
        val m = s.members[userId] ?: return emptySet()
        val ids = s.roles.filter { it.isDefault || it.id in m.roleIds }.flatMap { it.permissionIds }.toSet()
        return permissions.filter { it.id in ids }.mapNotNull { it.slug }.toSet()
    }

    /** The server's permissions, narrowed by the channel's visit and create-message role lists. */
    fun channelPerms(ch: ChannelRec, userId: String): Set<String> {
        val s = ch.serverId?.let { servers[it] }
            ?: return if (userId in ch.userIds) setOf(PermissionType.VISIT_CHANNEL, PermissionType.CREATE_MESSAGE) else emptySet()
        val p = perms(s, userId).toMutableSet()
        if (userId != s.ownerId) {
            val roleIds = (s.members[userId]?.roleIds.orEmpty() + s.defaultRole.id)
            if (ch.body.visitPermissionType != 0 && ch.body.visitChannelRoleIds.none { it.toString() in roleIds }) p -= PermissionType.VISIT_CHANNEL
            if (ch.body.createMessagePermissionType != 0 && ch.body.createMessageRoleIds.none { it.toString() in roleIds }) p -= PermissionType.CREATE_MESSAGE
        }
        return p
    }

    fun permissionList(slugs: Set<String>) = permissions.map { it.copy(roleHasPermission = it.slug in slugs) }

    fun addCategory(s: ServerRec, title: String) = CategoryRec(nextId(), s.id, title).also { s.categories += it; categories[it.id] = it }

    fun addChannel(c: CategoryRec, body: CreateChannelBody) =
        ChannelRec(nextId(), c.serverId, body).also { c.channels += it; channels[it.id] = it }

    fun join(s: ServerRec, u: UserRec, inviteCode: String?) {
        s.members[u.id] = MemberRec(u.id)
        if (s.id !in u.serverIds) u.serverIds += s.id
        s.channels.forEach { ch -> ch.messages.lastOrNull()?.let { ch.readUpTo[u.id] = it.id.toInt() } }
        inviteCode?.let { invites[it] }?.takeIf { it.serverId == s.id }?.let { it.count++ }
    }

    /** Parses question text: blocks split by blank lines, first line the question, further lines its choices. */
    fun questions(text: String?): List<Server.Validation.Question>? = text?.split(Regex("\\n\\s*\\n"))?.map { it.trim() }
        ?.filter { it.isNotEmpty() }?.map { block ->
            val lines = block.lines().map { it.trim() }.filter { it.isNotEmpty() }
            val choices = lines.drop(1).map { it.replace(Regex("^([A-Za-z][.、)]|-)\\s*"), "") }
            val type = if (choices.isEmpty()) "text" else if (lines[0].contains("多选")) "multi" else "single"
            Server.Validation.Question(type, lines[0], null, choices.ifEmpty { null })
        }

    fun server(s: ServerRec, viewer: String?, latestMembers: Boolean = false): Server {
        val p = s.settings
        val manager = viewer != null && PermissionType.SERVER_MANAGE in perms(s, viewer)
        val visible = s.channels.filter { viewer == null || PermissionType.VISIT_CHANNEL in channelPerms(it, viewer) }
        val unread = if (viewer != null && viewer in s.members) visible.map { unread(it, viewer) } else emptyList()
        val v = p.validation
        val validation = Server.Validation(v?.type ?: "none", v?.validateQuestionText, if (manager) v?.validateAnswer else null,
            if (manager) v?.sendChannelId else null, v?.validateQuestionAttachment?.apply { url = cdn(key) },
            if (v?.type == "answers") questions(v.validateQuestionText) else null)
        return Server(s.id, p.title, p.intro, cdn(p.icon), cdn(p.cover),
            if (latestMembers) s.members.keys.sortedByDescending { users.getValue(it).lastSeenAt }.take(10).map { serverUser(s.id, it) } else null,
            s.members.size, s.members.keys.count { backend.isOnline(it) }, s.channels.size,
            unread.sumOf { it.badgeUnreadCount }, unread.any { it.normalUnreadCount > 0 }, tags.firstOrNull { it.id == p.tagId },
            viewer != null && viewer in s.members, s.ownerId, serverUser(s.id, s.ownerId), if (manager) p.secretCode else null,
            p.searchType, false, p.defaultChannelId?.let { channels[it.toString()] }?.let { channel(it, viewer) },
            p.defaultReachedChannelId?.let { channels[it.toString()] }?.let { channel(it, viewer) }, roleBrief(s.defaultRole),
            validation, p.links, false, null,
            s.roles.filter { !it.isDefault }.map { r ->
                val ids = roleUserIds(s, r)
                Server.RolePreview(r.badgeColor, r.id, r.name, ids.size, ids.take(5).map { serverUser(s.id, it) })
            })
    }

    // --- channels and messages

    fun visible(ch: ChannelRec, viewer: String?): List<MessageRec> {
        val cleared = viewer?.let { ch.clearedUpTo[it] } ?: 0
        return ch.messages.filter { it.id.toInt() > cleared }
    }

    fun mentions(m: MessageRec, userId: String): Boolean {
        val content = m.content ?: return false
        val roleIds = channels[m.channelId]?.serverId?.let { servers[it]?.members?.get(userId)?.roleIds }.orEmpty()
        return "<@!$userId>" in content || "<@!everyone>" in content || roleIds.any { "<%!$it>" in content }
    }

    fun unread(ch: ChannelRec, userId: String): UnReadMessage {
        val read = ch.readUpTo[userId] ?: 0
        val unread = visible(ch, userId).filter { it.id.toInt() > read && it.userId != userId }
        val badge = unread.filter { mentions(it, userId) }
        return UnReadMessage(badge.size, unread.size, unread.firstOrNull()?.id, badge.lastOrNull()?.id)
    }

    /** A private chat is titled by the other user's name. */
    fun title(ch: ChannelRec, viewer: String?) =
        if (ch.serverId != null) ch.body.title else users[ch.userIds.firstOrNull { it != viewer } ?: ch.userIds.first()]?.username

    fun channel(ch: ChannelRec, viewer: String?): Channel {
        val override = if (ch.serverId == null) null else Channel.PermissionOverride(
            Channel.PermissionOverride.PermissionRoles(ch.body.visitPermissionType != 0, ArrayList(ch.body.visitChannelRoleIds.map { it.toString() })),
            Channel.PermissionOverride.PermissionRoles(ch.body.createMessagePermissionType != 0, ArrayList(ch.body.createMessageRoleIds.map { it.toString() })))
        return Channel(ch.id, title(ch, viewer), viewer?.let { unread(ch, it) }, visible(ch, viewer).lastOrNull()?.content,
            ch.body.isSubscribeChannel, viewer?.let { ch.notify[it] } ?: false, ch.body.intro.orEmpty(), override, ch.body.hideWhenDenyVisit)
    }

    fun category(c: CategoryRec, viewer: String) = ChannelCategory(c.id, servers.getValue(c.serverId).categories.indexOf(c), c.serverId, c.title,
        c.channels.filter { PermissionType.VISIT_CHANNEL in channelPerms(it, viewer) || !it.body.hideWhenDenyVisit }.map { channel(it, viewer) }, false)

    fun privateChannel(a: String, b: String): ChannelRec = channels.values.firstOrNull { it.serverId == null && it.userIds.toSet() == setOf(a, b) }
        ?: ChannelRec(nextId(), null, CreateChannelBody(), listOf(a, b)).also { channels[it.id] = it }

    fun privateChat(ch: ChannelRec, viewer: String) = channel(ch, viewer).let {
        PrivateChatModel(it, serverUser(null, ch.userIds.firstOrNull { id -> id != viewer } ?: viewer), it.unread?.normalUnreadCount ?: 0)
    }

    fun post(ch: ChannelRec, userId: String, content: String?, type: Int = MessageType.USER, init: MessageRec.() -> Unit = {}): MessageRec {
        val m = MessageRec(nextId(), ch.id, userId, content, type).apply(init)
        ch.messages += m
        messages[m.id] = m
        ch.readUpTo[userId] = m.id.toInt()
        ch.hiddenFor.clear()
        return m
    }

    fun reaction(m: MessageRec, emojiId: String, viewer: String?): Reaction {
        val ids = m.reactions[emojiId].orEmpty()
        return Reaction(emojiId, emojis.firstOrNull { it.id == emojiId }, ids.size, viewer != null && viewer in ids)
    }

    /** Link previews: an invite link of this host shows its server, any other link its site. */
    fun embeds(m: MessageRec, viewer: String?): List<Embed>? = m.content?.let { Regex("https?://[^\\s<>]+").findAll(it) }
        ?.mapNotNull { match ->
            val url = match.value.toHttpUrlOrNull() ?: return@mapNotNull null
            val invite = match.value.takeIf { it.startsWith(backend.url() + "i/") }?.let { invites[url.pathSegments.last()] }
            if (invite != null) {
                val s = servers.getValue(invite.serverId)
                Embed(invite = InviteEmbed(invite.id, invite.code, user(users.getValue(invite.invitorId)), viewer != null && viewer in s.members, server(s, viewer)))
            } else {
                Embed(normal = NormalEmbed(match.value, url.host, null, Host(null, "${url.scheme}://${url.host}", null, url.host)))
            }
        }?.toList()?.ifEmpty { null }

    fun message(m: MessageRec, viewer: String?, withQuote: Boolean = true): Message {
        val ch = channels.getValue(m.channelId)
        val content = m.content.orEmpty()
        fun ids(prefix: String) = Regex("<$prefix!(\\w+)>").findAll(content).map { it.groupValues[1] }.distinct().toList()
        val s = ch.serverId?.let { servers[it] }
        return Message(m.id, m.content, serverUser(ch.serverId, m.userId), m.attachments, Channel(ch.id, title(ch, viewer)),
            if (m.pinnedBy != null) 1 else 0, ids("#").mapNotNull { channels[it] }.map { Channel(it.id, it.body.title) },
            ids("@").filter { it in users }.map { serverUser(ch.serverId, it) }, if ("<@!everyone>" in content) 1 else 0,
            embeds(m, viewer), m.nonce, m.createdAt, m.lastEditAt ?: m.createdAt, m.stickerId?.let { stickers[it] },
            m.reactions.keys.map { reaction(m, it, viewer) }, m.type,
            if (withQuote) m.quoteId?.let { messages[it] }?.let { message(it, viewer, false) } else null,
            m.pinnedRefId?.let { PinnedExtraData(it) }, m.pinnedBy?.let { serverUser(ch.serverId, it) }, m.lastEditAt,
            m.validateText?.let { ValidateExtraData(it) }, ids("%").mapNotNull { id -> s?.roles?.firstOrNull { it.id == id } }.map(::roleBrief))
    }

    // --- stickers

    fun stickerSet(set: StickerSet, viewer: UserRec) = set.copy(hasAdded = set.id in viewer.stickerSetIds)

    fun userStickerSets(u: UserRec) = u.stickerSetIds.mapNotNull { stickerSets[it] }.map { stickerSet(it, u) }
}

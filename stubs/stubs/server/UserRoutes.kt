// Routes of the stand-in backend (BackendServer) for accounts: phone-code and e-mail login, the user and their
// profile, other users' cards, reports, real-name check, private chats, upload tokens and the captcha (app.api.UserApi,
// UploadTokenApi, GeetestApi).
package stubs.server

import com.google.gson.JsonObject
import com.u17173.ark_data.model.CommonResult
import com.u17173.ark_data.model.DeletePrivateChatBody
import com.u17173.ark_data.model.LoginUser
import com.u17173.ark_data.model.OperationResult
import com.u17173.ark_data.model.PrivateChatUnreadModel
import com.u17173.ark_data.model.RealNameData
import com.u17173.ark_data.model.ReportInfo
import com.u17173.ark_data.model.SendVerifyCodeResult
import com.u17173.ark_data.model.SortServerList
import com.u17173.ark_data.model.Tip
import com.u17173.ark_data.model.UpdateUserInfo
import com.u17173.ark_data.model.UploadParam
import com.u17173.ark_data.model.User
import java.security.SecureRandom
import java.util.UUID

/**
 * Answers the account routes from store: each login maps a fresh random UUID token to the user's
 * id in store.tokens, and later routes read and change the caller's record (me) and the channel
 * records in place.
 */
private val random = SecureRandom()

private fun Req.login(user: UserRec, action: String): LoginUser {
    if (user.banned) fail(403, "账号已被封禁", "user_banned")
    val token = UUID.randomUUID().toString()
    store.tokens[token] = user.id
    return LoginUser(token, store.user(user), action)
}

internal fun Req.report(kind: String, targetId: String): CommonResult<OperationResult> {
    val info = body<ReportInfo>()
    store.reports += ReportRec(kind, targetId, me.id, info.name, info.info)
    return CommonResult(OperationResult(true))
}

private fun Req.userServers() = CommonResult(me.serverIds.mapNotNull { store.servers[it] }.map { store.server(it, me.id) })

internal fun BackendServer.userRoutes() {
    api("POST", "auth/identity/send_verify_code", auth = false) {
        val phone = form("phone") ?: fail(422, "请输入手机号")
        store.verifyCodes[phone] = (100000 + random.nextInt(900000)).toString()
        CommonResult(SendVerifyCodeResult(true))
    }
    api("POST", "auth/identity/register_and_login", auth = false) {
        val phone = form("phone")
        if (phone == null || store.verifyCodes[phone] == null || store.verifyCodes[phone] != form("verify_code")) fail(422, "验证码错误")
        store.verifyCodes.remove(phone)
        val user = store.users.values.firstOrNull { it.phone == phone }
        if (user != null) login(user, "login") else login(store.newUser(phone), "register")
    }
    api("POST", "auth/identity/login", auth = false) {
        val user = store.users.values.firstOrNull { it.email != null && it.email == form("email") && it.password == form("password") }
        login(user ?: fail(422, "账号或密码错误"), "login")
    }
    api("POST", "auth/identity/register", auth = false) {
        val body = body<User>()
        if (body.email != null && store.users.values.any { it.email == body.email }) fail(422, "该邮箱已注册")
        login(store.newUser(null).apply { username = body.username; email = body.email; password = body.password }, "register")
    }
    api("GET", "districts", auth = false) { CommonResult(store.countries) }
    api("GET", "tip") { CommonResult(Tip(store.tip)) }
    api("GET", "user") { store.user(me) }
    api("PATCH", "user") {
        val info = body<UpdateUserInfo>()
        info.username?.let { me.username = it; me.hasUpdatedProfile = true }
        info.summary?.let { me.summary = it }
        info.gender?.let { me.gender = it }
        info.countryId?.let { me.countryId = it; me.provinceId = info.provinceId; me.cityId = info.cityId }
        info.avatarKey?.let { me.avatarKey = it }
        store.user(me)
    }
    api("GET", "user/servers") { userServers() }
    api("PUT", "user/servers/set_position") {
        val ids = body<SortServerList>().serverIds.map { it.toString() }.filter { it in me.serverIds }
        val rest = me.serverIds.filter { it !in ids }
        me.serverIds.clear()
        me.serverIds += ids + rest
        userServers()
    }
    api("GET", "users/{userId}") {
        if (path("userId") !in store.users) fail(404, "用户不存在")
        store.userInfo(null, path("userId"), me.id)
    }
    api("POST", "users/{userId}/report") { report("user", path("userId")) }
    api("POST", "user/realname_verify") {
        val data = body<RealNameData>()
        if (data.name.isBlank() || !Regex("\\d{17}[\\dXx]").matches(data.idCard)) fail(422, "姓名或身份证号码有误")
        me.realName = data.name
        store.user(me)
    }
    api("GET", "user/chats") {
        val chats = store.channels.values.filter { it.serverId == null && me.id in it.userIds && me.id !in it.hiddenFor }
            .sortedByDescending { it.messages.lastOrNull()?.id?.toInt() ?: it.id.toInt() }
        val page = page(chats, { it.id })
        com.u17173.ark_data.model.Page(page.data!!.map { store.privateChat(it, me.id) }, page.metadata)
    }
    api("GET", "user/chats/{userId}") {
        // the chats subscribe through here with their channel's id: a server channel, or the user's own private chat,
        // answers as itself
        store.channels[path("userId")]?.takeIf { it.serverId != null || me.id in it.userIds }?.let {
            // a private chat being opened is read up to its last message
            if (it.serverId == null) it.messages.lastOrNull()?.let { m -> it.readUpTo[me.id] = m.id.toInt() }
            return@api CommonResult(store.privateChat(readable(it), me.id))
        }
        if (path("userId") !in store.users) fail(404, "用户不存在")
        val ch = store.privateChannel(me.id, path("userId"))
        ch.hiddenFor -= me.id
        ch.messages.lastOrNull()?.let { ch.readUpTo[me.id] = it.id.toInt() }
        CommonResult(store.privateChat(ch, me.id))
    }
    api("DELETE", "user/chats/{userId}") {
        val ch = store.privateChannel(me.id, path("userId"))
        ch.hiddenFor += me.id
        if (body<DeletePrivateChatBody>().isClearHistory) ch.messages.lastOrNull()?.let { ch.clearedUpTo[me.id] = it.id.toInt() }
        "ok"
    }
    api("GET", "user/unread_chat_message_count") {
        val count = store.channels.values.filter { it.serverId == null && me.id in it.userIds }.sumOf { store.unread(it, me.id).normalUnreadCount }
        CommonResult(PrivateChatUnreadModel(count))
    }
    api("GET", "qiniu_uptoken") {
        // Qiniu's token shape, access key:signature:put policy (URL-safe Base64 JSON), which the Qiniu SDK reads
        val policy = """{"scope":"ark","deadline":${System.currentTimeMillis() / 1000 + 3600}}"""
        // A real Qiniu token's middle part is an HMAC-SHA1 signature of the encoded policy made
        // with a secret key. Here it is a random UUID, and the access key is a fixed string.
        val token = "stand-in:" + UUID.randomUUID() + ":" + java.util.Base64.getUrlEncoder().encodeToString(policy.toByteArray())
        store.uploadTokens += token
        UploadParam(token, 20L shl 20)
    }
    api("GET", "geetest/register") {
        me.captchaChallenge = UUID.randomUUID().toString().replace("-", "")
        JsonObject().apply {
            addProperty("success", 1)
            addProperty("gt", "stand-in-captcha")
            addProperty("challenge", me.captchaChallenge)
            addProperty("new_captcha", true)
        }
    }
    api("POST", "geetest/validate") {
        // Only geetest_challenge is compared with the stored challenge. Geetest's own server-side
        // check also verifies the geetest_validate and geetest_seccode values, which are ignored
        // here.
        val passed = me.captchaChallenge != null && json().get("geetest_challenge")?.asString == me.captchaChallenge
        if (passed) {
            me.captchaRequired = false
            me.captchaChallenge = null
        }
        if (!passed) fail(422, "验证未通过")
        JsonObject().apply { addProperty("status", "success") }
    }
}

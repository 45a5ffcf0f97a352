// Stands in for the app's backend server, on loopback (127.0.0.1, a free port): its HTTP API under /api/v1/
// (the Retrofit interfaces of app.api, state in Store, routes in *Routes.kt), the Qiniu upload host (form upload,
// POST /), the CDN serving uploaded files (/cdn/<key>), invite pages (/i/<code>) and the real-time socket: the
// Phoenix channel protocol at /socket/websocket?token=... (see app.env.SocketUrl, chat.socket.SocketManager),
// topics server:<id> and user:<id>.
package stubs.server

import android.content.Context
import app.util.PlatformSettings
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.internal.bind.util.ISO8601Utils
import com.u17173.ark_data.enumtype.PermissionType
import com.u17173.ark_data.model.HttpError
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendServer {

    companion object {
        const val SOCKET_PATH = "/socket/websocket"
        const val API_PATH = "/api/v1/"
        const val CDN_PATH = "/cdn/"
        /** The PlatformSettings key holding the server's base URL, which app.net.PlatformConfigs reads. */
        const val SERVER_URL_SETTING = "server_url"
        private val TOPIC = Regex("(server|user):[^:]+")

        /** Starts a server and stores its base URL as the app's setting, so the app's addresses point at it. */
        @JvmStatic
        fun startForApp(context: Context): BackendServer = BackendServer().apply {
            start()
            PlatformSettings.getInstance(context).putString(SERVER_URL_SETTING, url())
        }
    }

    private val server = MockWebServer()
    private val mapper = ObjectMapper()

    /** The app's JSON: snake_case names, dates in ISO 8601. */
    internal val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { date, _, _ -> JsonPrimitive(ISO8601Utils.format(date, true)) })
        .create()

    internal val store = Store(this)

    private class Route(val method: String, template: String, val handler: (RecordedRequest, Map<String, String>) -> MockResponse) {
        val segments = template.trim('/').split('/')
        val literals = segments.count { !it.startsWith("{") }

        /** Path parameters when method and path match; "{name...}" takes the rest of the path. */
        fun match(method: String, path: List<String>): Map<String, String>? {
            if (method != this.method) return null
            val params = HashMap<String, String>()
            for ((i, segment) in segments.withIndex()) {
                if (segment.endsWith("...}")) {
                    if (path.size <= i) return null
                    params[segment.substring(1, segment.length - 4)] = path.drop(i).joinToString("/")
                    return params
                }
                val part = path.getOrNull(i) ?: return null
                if (segment.startsWith("{")) params[segment.trim('{', '}')] = part else if (segment != part) return null
            }
            return if (path.size == segments.size) params else null
        }
    }

    private val routes = CopyOnWriteArrayList<Route>()

    private val sessions = CopyOnWriteArrayList<SocketSession>()

    init {
        route("GET", SOCKET_PATH) { request, _ -> upgradeSocket(request) }
        route("POST", "/") { request, _ -> upload(request) }
        route("GET", "$CDN_PATH{key...}") { _, params ->
            synchronized(store) { store.uploads[params["key"]] }
                ?.let { (type, bytes) -> MockResponse().setHeader("Content-Type", type).setBody(okio.Buffer().write(bytes)) }
                ?: MockResponse().setResponseCode(404)
        }
        route("GET", "/i/{code}") { _, params ->
            val title = synchronized(store) {
                store.invites[params["code"]]?.let { store.inviteVisits += it.code; store.servers[it.serverId]?.settings?.title }
            }
            if (title == null) MockResponse().setResponseCode(404)
            else MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body><h1>$title</h1></body></html>")
        }
        userRoutes()
        serverRoutes()
        channelRoutes()
        messageRoutes()
        stickerRoutes()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl?.pathSegments ?: return MockResponse().setResponseCode(404)
                val method = request.method ?: ""
                return routes.mapNotNull { r -> r.match(method, path)?.let { r to it } }.maxByOrNull { it.first.literals }
                    ?.let { (r, params) -> r.handler(request, params) }
                    ?: errorAnswer(ApiError(404, "Not Found"))
            }
        }
    }

    /** Adds a route: method and path template ("/a/{id}/b", "{name...}" for the rest of the path). */
    fun route(method: String, template: String, handler: (RecordedRequest, Map<String, String>) -> MockResponse) {
        routes += Route(method, template, handler)
    }

    /**
     * Adds an API route under API_PATH. The handler runs with the state locked and, unless auth is false, with
     * the user of the "Authorization: Bearer <token>" header. It answers a MockResponse as is, null as 204, a
     * String as a JSON string and anything else as JSON; an ApiError as the error shape ErrorReporter reads.
     */
    internal fun api(method: String, template: String, auth: Boolean = true, handler: Req.() -> Any?) =
        route(method, API_PATH + template) { request, params ->
            try {
                val answer = synchronized(store) {
                    val req = Req(this, request, params)
                    if (auth) req.me = authenticate(request)
                    req.handler()
                }
                when (answer) {
                    is MockResponse -> answer
                    null, Unit -> MockResponse().setResponseCode(204)
                    else -> json(200, answer)
                }
            } catch (e: ApiError) {
                errorAnswer(e)
            } catch (e: com.google.gson.JsonParseException) {
                errorAnswer(ApiError(400, e.toString()))
            } catch (e: Exception) {
                errorAnswer(ApiError(500, e.toString()))
            }
        }

    private fun authenticate(request: RecordedRequest): UserRec {
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val user = store.tokens[token]?.let { store.users[it] } ?: throw ApiError(401, "请先登录")
        if (user.banned) throw ApiError(403, "账号已被封禁", "user_banned")
        user.lastSeenAt = Date()
        return user
    }

    private fun json(code: Int, body: Any): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun errorAnswer(e: ApiError) = json(e.code, HttpError(e.message, e.redirectAction))

    fun start() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun shutdown() {
        server.shutdown()
    }

    /** Base URL of the server, e.g. "http://127.0.0.1:port/" (the app's HostUrl). */
    fun url(path: String = "/"): String = server.url(path).toString()

    /** Base URL of the API (the app's ApiUrl). */
    val apiUrl: String get() = url(API_PATH)

    /** Base URL of the CDN: an upload's URL is this plus its key (the app's CdnUrl). */
    val cdnUrl: String get() = url(CDN_PATH)

    /** Socket address in the form of SocketUrl (the client appends "?token=..."). */
    val socketUrl: String get() = "ws://127.0.0.1:${server.port}$SOCKET_PATH"

    // --- test hooks

    /** The last verify code "sent" to the phone (send_verify_code), as the user would read it in the SMS. */
    fun lastVerifyCode(phone: String): String? = synchronized(store) { store.verifyCodes[phone] }

    /** When set, creating or joining servers and sending messages need a verified real name (403 require_auth_verified). */
    var realNameRequired: Boolean
        get() = synchronized(store) { store.realNameRequired }
        set(value) = synchronized(store) { store.realNameRequired = value }

    /** The user's next messages answer 403 require_captcha_verified until a captcha is passed (geetest/validate). */
    fun requireCaptcha(userId: String) = synchronized(store) { store.users.getValue(userId).captchaRequired = true }

    /** Bans the user: every call answers 403 user_banned. */
    fun ban(userId: String) = synchronized(store) { store.users.getValue(userId).banned = true }

    /** The bytes stored under an upload key, null when none. */
    fun uploaded(key: String): ByteArray? = synchronized(store) { store.uploads[key]?.second }

    /** Whether a socket of the user is connected. */
    fun isOnline(userId: String) = sessions.any { it.userId == userId }

    /** How many connected sockets joined the topic, e.g. "server:1". */
    fun joined(topic: String) = sessions.count { it.topics.containsKey(topic) }

    /**
     * Pushes an event to every socket joined to the topic, e.g.
     * broadcast("server:1", "new_message", mapOf("content" to message)). The payload is any value
     * Jackson turns into a JSON object. Returns how many sockets it went to.
     */
    fun broadcast(topic: String, event: String, payload: Any?): Int {
        val node: JsonNode = mapper.valueToTree(payload ?: emptyMap<String, Any>())
        var sent = 0
        for (session in sessions) {
            val joinRef = session.topics[topic] ?: continue
            session.send(topic, event, node, null, joinRef)
            sent++
        }
        return sent
    }

    /** Pushes an event whose payload is written with the app's JSON (snake_case models). */
    internal fun push(topic: String, event: String, payload: Any) = broadcast(topic, event, mapper.readTree(gson.toJson(payload)))

    /** Qiniu's form upload: multipart "token", "key", "file"; answers {"key", "hash"} (hash: Qiniu's etag). */
    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return json(400, mapOf("error" to "multipart expected"))
        val fields = HashMap<String, String>()
        var file: ByteArray? = null
        var type = "application/octet-stream"
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1) ?: continue
                if (name == "file") {
                    file = part.body.readByteArray()
                    part.headers["Content-Type"]?.let { type = it }
                } else {
                    fields[name] = part.body.readUtf8()
                }
            }
        }
        val bytes = file ?: return json(400, mapOf("error" to "file is empty"))
        val hash = etag(bytes)
        val key = fields["key"] ?: hash
        synchronized(store) {
            if (fields["token"] !in store.uploadTokens) return json(401, mapOf("error" to "bad token"))
            store.uploads[key] = type to bytes
        }
        return json(200, mapOf("key" to key, "hash" to hash))
    }

    private fun etag(bytes: ByteArray): String {
        val blocks = bytes.toList().chunked(4 shl 20).map { MessageDigest.getInstance("SHA-1").digest(it.toByteArray()) }
        val tag = if (blocks.size <= 1) byteArrayOf(0x16) + (blocks.firstOrNull() ?: MessageDigest.getInstance("SHA-1").digest(bytes))
        else byteArrayOf(0x96.toByte()) + MessageDigest.getInstance("SHA-1").digest(blocks.reduce { a, b -> a + b })
        return Base64.getUrlEncoder().encodeToString(tag)
    }

    private fun upgradeSocket(request: RecordedRequest): MockResponse {
        val token = request.requestUrl?.queryParameter("token")
        if (token.isNullOrEmpty()) {
            return MockResponse().setResponseCode(403)
        }
        return MockResponse().withWebSocketUpgrade(SocketSession(synchronized(store) { store.tokens[token] }))
    }

    /** One connected socket, its user (when the token is a session's) and the topics it joined (topic to join ref). */
    private inner class SocketSession(val userId: String?) : WebSocketListener() {
        val topics = ConcurrentHashMap<String, String>()
        private var webSocket: WebSocket? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            this.webSocket = webSocket
            sessions.add(this)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = mapper.readTree(text)
            val topic = message.path("topic").asText()
            val event = message.path("event").asText()
            val ref = message.path("ref").textValue()
            val joinRef = message.path("join_ref").textValue()
            when {
                topic == "phoenix" && event == "heartbeat" -> reply(topic, ref, joinRef, "ok")
                event == "phx_join" -> if (TOPIC.matches(topic)) {
                    topics[topic] = ref ?: ""
                    reply(topic, ref, ref, "ok")
                } else {
                    reply(topic, ref, ref, "error", mapOf("reason" to "unmatched topic"))
                }
                event == "phx_leave" -> {
                    topics.remove(topic)
                    reply(topic, ref, joinRef, "ok")
                    send(topic, "phx_close", mapper.createObjectNode(), ref, joinRef)
                }
                // other pushes (e.g. watch/unwatch on user:<id>) are taken without effect
                else -> reply(topic, ref, joinRef, "ok")
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            sessions.remove(this)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sessions.remove(this)
        }

        private fun reply(topic: String, ref: String?, joinRef: String?, status: String, response: Any = emptyMap<String, Any>()) {
            val payload = mapper.valueToTree<JsonNode>(mapOf("status" to status, "response" to response))
            send(topic, "phx_reply", payload, ref, joinRef)
        }

        fun send(topic: String, event: String, payload: JsonNode, ref: String?, joinRef: String?) {
            val message = mapper.createObjectNode()
            message.put("topic", topic)
            message.put("event", event)
            message.set<JsonNode>("payload", payload)
            message.put("ref", ref)
            message.put("join_ref", joinRef)
            webSocket?.send(mapper.writeValueAsString(message))
        }
    }
}

/** An error answer: the status and HttpError's message and redirect_action. */
internal class ApiError(val code: Int, override val message: String, val redirectAction: String? = null) : RuntimeException(message)

internal fun fail(code: Int, message: String, redirectAction: String? = null): Nothing = throw ApiError(code, message, redirectAction)

/** One API request: path parameters, query, body (JSON or form) and the signed-in user. */
internal class Req(val backend: BackendServer, val request: RecordedRequest, private val params: Map<String, String>) {
    val store = backend.store
    val text: String = request.body.readUtf8()
    lateinit var me: UserRec

    fun path(name: String) = params.getValue(name)

    fun query(name: String): String? = request.requestUrl?.queryParameter(name)

    fun <T> body(type: Class<T>): T = backend.gson.fromJson(text, type)

    inline fun <reified T> body(): T = body(T::class.java)

    fun json(): JsonObject = JsonParser.parseString(text).asJsonObject

    fun form(name: String): String? = text.split('&').map { it.split('=', limit = 2) }
        .firstOrNull { URLDecoder.decode(it[0], "UTF-8") == name }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }

    fun server(id: String = path("serverId")) = store.servers[id] ?: fail(404, "服务器不存在")

    fun category(id: String = path("categoryId")) = store.categories[id] ?: fail(404, "分类不存在")

    fun channel(id: String = path("channelId")) = store.channels[id] ?: fail(404, "频道不存在")

    fun message(id: String = path("messageId")) = store.messages[id] ?: fail(404, "消息不存在")

    fun member(s: ServerRec) = s.members[me.id] ?: fail(403, "你不是该服务器的成员")

    fun require(s: ServerRec, slug: String) {
        if (slug !in store.perms(s, me.id)) fail(403, "没有权限")
    }

    /** A channel the user may read: a server channel they can visit or their own private chat. */
    fun readable(ch: ChannelRec) = ch.also { if (PermissionType.VISIT_CHANNEL !in store.channelPerms(it, me.id)) fail(403, "没有权限访问该频道") }

    /** The real-name check that store.realNameRequired turns on. */
    fun realName() {
        if (store.realNameRequired && me.realName == null) fail(403, "请先完成实名认证", "require_auth_verified")
    }

    /** Cursor paging over items in list order: after/before an id, limit items, around an id. */
    fun <T> page(items: List<T>, id: (T) -> String, defaultLimit: Int = 20, around: String? = null): com.u17173.ark_data.model.Page<T> {
        val limit = query("limit")?.toIntOrNull() ?: defaultLimit
        val before = query("before")
        val after = query("after")
        val index = { cursor: String -> items.indexOfFirst { id(it) == cursor } }
        val from = when {
            around != null -> (index(around) - limit / 2).coerceAtLeast(0)
            after != null -> index(after) + 1
            before != null -> (index(before) - limit).coerceAtLeast(0)
            else -> 0
        }
        val to = if (before != null && around == null) index(before).coerceAtLeast(0) else (from + limit).coerceAtMost(items.size)
        val selected = if (from < to) items.subList(from, to) else emptyList()
        return com.u17173.ark_data.model.Page(selected.toList(), com.u17173.ark_data.model.MetaData(
            after = if (to < items.size && selected.isNotEmpty()) id(selected.last()) else null,
            before = if (from > 0 && selected.isNotEmpty()) id(selected.first()) else null))
    }
}

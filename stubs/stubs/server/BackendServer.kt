// Stands in for the app's backend server, on loopback (127.0.0.1, a free port). For now only its real-time socket:
// the Phoenix channel protocol at /socket/websocket?token=... (see app.env.SocketUrl, chat.socket.SocketManager),
// topics server:<id> and user:<id>. HTTP endpoints are added as further routes.
package stubs.server

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendServer {

    companion object {
        const val SOCKET_PATH = "/socket/websocket"
        private val TOPIC = Regex("(server|user):[^:]+")
    }

    private val server = MockWebServer()
    private val mapper = ObjectMapper()

    /** Handlers by path (without query), tried by the dispatcher; unknown paths answer 404. */
    private val routes = ConcurrentHashMap<String, (RecordedRequest) -> MockResponse>()

    private val sessions = CopyOnWriteArrayList<SocketSession>()

    init {
        route(SOCKET_PATH, ::upgradeSocket)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl?.encodedPath ?: return MockResponse().setResponseCode(404)
                return routes[path]?.invoke(request) ?: MockResponse().setResponseCode(404)
            }
        }
    }

    fun route(path: String, handler: (RecordedRequest) -> MockResponse) {
        routes[path] = handler
    }

    fun start() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun shutdown() {
        server.shutdown()
    }

    /** Base URL of the HTTP endpoints, e.g. "http://127.0.0.1:port/". */
    fun url(path: String = "/"): String = server.url(path).toString()

    /** Socket address in the form of SocketUrl (the client appends "?token=..."). */
    val socketUrl: String get() = "ws://127.0.0.1:${server.port}$SOCKET_PATH"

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

    private fun upgradeSocket(request: RecordedRequest): MockResponse {
        if (request.requestUrl?.queryParameter("token").isNullOrEmpty()) {
            return MockResponse().setResponseCode(403)
        }
        return MockResponse().withWebSocketUpgrade(SocketSession())
    }

    /** One connected socket and the topics it joined (topic to join ref). */
    private inner class SocketSession : WebSocketListener() {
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

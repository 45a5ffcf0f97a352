/*
 * Maps an environment index to the WebSocket endpoint; only PROD uses wss, and every index other
 * than 0, 1 or 2 selects it.
 */
package app.env

/**
 * url is a var, so reassigning it changes the URL for every user of that constant.
 */
enum class SocketUrl(var url: String) {
  DEV("ws://dev.chat-host.example/socket/websocket"),
  TEST("ws://dev.chat-host.example/socket/websocket"),
  PRE_PRODUCTION("ws://dev.chat-host.example/socket/websocket"),
  PROD("wss://api.chat-host.example/socket/websocket");

  companion object {
    fun fromIndex(index: Int): SocketUrl {
      return when (index) {
        0 -> DEV
        1 -> TEST
        2 -> PRE_PRODUCTION
        else -> PROD
      }
    }
  }
}

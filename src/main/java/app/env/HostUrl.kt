/*
 * Maps an environment index to the site host URL, falling back to PROD for any index outside 0 to
 * 2; PRE_PRODUCTION and PROD share one URL.
 */
package app.env

enum class HostUrl(var url: String) {
  DEV("http://dev.chat-host.example/"),
  TEST("http://dev.chat-host.example/"),
  PRE_PRODUCTION("https://chat-host.example/"),
  PROD("https://chat-host.example/");

  companion object {
    fun fromIndex(index: Int): HostUrl {
      return when (index) {
        0 -> DEV
        1 -> TEST
        2 -> PRE_PRODUCTION
        else -> PROD
      }
    }
  }
}

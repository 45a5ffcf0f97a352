/*
 * Maps an environment index to the REST API base URL; 0, 1 and 2 give DEV, TEST and
 * PRE_PRODUCTION, and any other index, such as 7 or -1, gives PROD.
 */
package app.env

enum class ApiUrl(var url: String) {
  DEV("http://dev.chat-host.example/api/v1/"),
  TEST("http://dev.chat-host.example/api/v1/"),
  PRE_PRODUCTION("https://chat-host.example/api/v1/"),
  PROD("https://api.chat-host.example/api/v1/");

  companion object {
    fun fromIndex(index: Int): ApiUrl {
      return when (index) {
        0 -> DEV
        1 -> TEST
        2 -> PRE_PRODUCTION
        else -> PROD
      }
    }
  }
}

/*
 * Maps an environment index to the media CDN base URL; the first three entries share one URL, and
 * any index outside 0 to 2 gives PROD.
 */
package app.env

enum class CdnUrl(var url: String) {
  DEV("http://test-media.cdn-host.example/"),
  TEST("http://test-media.cdn-host.example/"),
  PRE_PRODUCTION("http://test-media.cdn-host.example/"),
  PROD("https://media.cdn-host.example/");

  companion object {
    fun fromIndex(index: Int): CdnUrl {
      return when (index) {
        0 -> DEV
        1 -> TEST
        2 -> PRE_PRODUCTION
        else -> PROD
      }
    }
  }
}

package app.net

import app.env.ApiUrl
import app.env.CdnUrl
import app.env.HostUrl
import app.env.SocketUrl
import app.util.PlatformSettings

object PlatformConfigs {
    // Read once from settings, 3 when unset. A stored "server_url" (a backend's base URL, e.g. the stand-in
    // stubs.server.BackendServer's) points that platform's addresses at it: API under api/v1/, CDN under cdn/.
    private val platformLazy = lazy {
        val settings = PlatformSettings.instance()
        val platform = settings.getInt("platform", 3)
        settings.getString("server_url")?.let { url ->
            ApiUrl.fromIndex(platform).url = "${url}api/v1/"
            HostUrl.fromIndex(platform).url = url
            CdnUrl.fromIndex(platform).url = "${url}cdn/"
            SocketUrl.fromIndex(platform).url = "ws${url.removePrefix("http")}socket/websocket"
        }
        platform
    }

    val platform: Int
        get() = platformLazy.value

    /**
     * Each URL getter resolves again on every access, but platform stays fixed for the process
     * lifetime.
     */
    val hostUrl: HostUrl
        get() = HostUrl.fromIndex(platform)

    val apiUrl: ApiUrl
        get() = ApiUrl.fromIndex(platform)

    val cdnUrl: CdnUrl
        get() = CdnUrl.fromIndex(platform)

    val socketUrl: SocketUrl
        get() = SocketUrl.fromIndex(platform)
}

package app.net

import app.env.ApiUrl
import app.env.CdnUrl
import app.env.HostUrl
import app.env.SocketUrl
import app.util.PlatformSettings

object PlatformConfigs {
    // Read once from settings, 3 when unset
    private val platformLazy = lazy {
        PlatformSettings.instance().getInt("platform", 3)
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

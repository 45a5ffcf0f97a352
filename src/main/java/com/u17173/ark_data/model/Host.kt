package com.u17173.ark_data.model

/**
 * 站点信息
 *
 * @param favicon 图标，可为图片OSS key也可以是url
 * @param origin 入口主机
 * @param proxyFavicon 代理图标
 * @param siteName 站点名
 *
 */
data class Host(
    var favicon: String? = null,
    var origin: String? = null,
    var proxyFavicon: ProxyFavicon? = null,
    var siteName: String? = null
)

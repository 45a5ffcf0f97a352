package com.u17173.ark_data.vm

/**
 * 普通链接的预览
 *
 * @param favicon 站点图标
 */
data class NormalEmbedVm(
    var url: String? = null,
    var title: String? = null,
    var image: String? = null,
    var favicon: String? = null,
    var siteName: String? = null
)

package com.u17173.ark_data.model

/**
 * 普通链接的预览信息
 *
 * @param url 链接地址
 * @param title 页面标题
 * @param image 预览图
 * @param host 站点信息
 */
data class NormalEmbed(
    var url: String? = null,
    var title: String? = null,
    var image: String? = null,
    var host: Host? = null
)

package com.u17173.ark_data.model

/**
 * 服务器绑定的小程序入口
 *
 * @param minappId 小程序原始 id
 * @param minappType 小程序版本类型，如 MINIPROGRAM_TYPE_RELEASE
 * @param path 打开的页面路径
 * @param title 入口标题
 */
data class MinAppLink(
    var minappId: String? = null,
    var minappType: String? = null,
    var path: String? = null,
    var title: String? = null
)

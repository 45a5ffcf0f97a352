package com.u17173.ark_data.model

/**
 * 服务器分类标签
 */
data class Tag(
    var id: String?,
    var title: String?
)

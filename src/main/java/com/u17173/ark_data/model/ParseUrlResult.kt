package com.u17173.ark_data.model

/**
 * 消息中链接的解析结果
 */
data class ParseUrlResult(
    var messageId: String = "",
    var embeds: List<Embed>? = null
)

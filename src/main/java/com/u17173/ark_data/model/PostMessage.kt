package com.u17173.ark_data.model

/**
 * 发送/编辑消息的请求体
 *
 * @param quote 引用消息的 id
 */
data class PostMessage(
    var content: String? = null,
    var nonce: String? = null,
    var quote: String? = null,
    var attachments: List<PostAttachment>? = null,
    var text: String? = null
)

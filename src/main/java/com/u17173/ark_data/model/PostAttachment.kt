package com.u17173.ark_data.model

/**
 * 发送消息时的附件
 *
 * @param id 上传后的 key
 * @param type MIME 类型
 */
data class PostAttachment(
    var id: String?,
    var type: String?,
    var filename: String?
)

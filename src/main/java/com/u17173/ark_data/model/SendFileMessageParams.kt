package com.u17173.ark_data.model

/**
 * 文件或图片消息，attachment 的 url 为本地文件路径
 */
data class SendFileMessageParams(
    var attachment: Attachment?
) : SendMessageParams()

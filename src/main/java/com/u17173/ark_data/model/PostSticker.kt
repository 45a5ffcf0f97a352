package com.u17173.ark_data.model

/**
 * 发送贴纸消息的请求体
 */
data class PostSticker(
    var stickerId: String,
    var nonce: String
)

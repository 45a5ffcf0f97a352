package com.u17173.ark_data.vm

/**
 * 聊天图片的大图预览信息
 *
 * @param messageId 所在消息 id
 * @param originUrl 原图地址
 * @param thumbnailUrl 缩略图地址
 */
data class PreviewImageInfo(
    var messageId: String,
    var originUrl: String? = null,
    var thumbnailUrl: String? = null
)

package com.u17173.ark_data.model

/**
 * 贴纸
 *
 * @param key 图片 OSS key
 * @param format 图片格式，如 gif
 */
data class Sticker(
    var id: String = "",
    var stickerSetId: String? = null,
    var description: String? = null,
    var key: String? = null,
    var format: String? = null,
    var width: Int = 0,
    var height: Int = 0
)

package com.u17173.ark_data.model

/**
 * 贴纸包
 *
 * @param user 作者
 * @param hasAdded 当前用户是否已添加
 * @param isAnimated 是否为动图贴纸
 */
data class StickerSet(
    var id: String = "",
    var name: String? = null,
    var title: String? = null,
    var icon: Icon? = null,
    var user: User? = null,
    var hasAdded: Boolean = false,
    var isAnimated: Boolean = false,
    var stickers: List<Sticker>? = null
)

package com.u17173.ark_data.model

/**
 * 贴纸包的新排序
 */
data class PutSortStickerSet(var stickerSetIds: List<Int>)

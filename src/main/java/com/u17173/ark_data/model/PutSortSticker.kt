package com.u17173.ark_data.model

/**
 * 贴纸 id 列表（排序或批量移除）
 */
data class PutSortSticker(var stickerIds: List<Int>)

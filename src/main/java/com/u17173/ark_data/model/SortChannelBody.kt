package com.u17173.ark_data.model

/**
 * 一个分组及其频道的新排序
 */
data class SortChannelBody(
    var categoryId: Int,
    var channelIds: List<Int>
)

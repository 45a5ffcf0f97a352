package com.u17173.ark_data.model

/**
 * 各分组内频道的新排序
 */
data class SortChannelParams(var categories: List<SortChannelBody>)

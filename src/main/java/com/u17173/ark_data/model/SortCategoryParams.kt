package com.u17173.ark_data.model

/**
 * 频道分组的新排序
 */
data class SortCategoryParams(var categoryIds: List<Int>)

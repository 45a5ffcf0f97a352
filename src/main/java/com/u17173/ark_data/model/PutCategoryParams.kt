package com.u17173.ark_data.model

/**
 * 频道分组改名
 */
data class PutCategoryParams(var title: String)

package com.u17173.ark_data.model

/**
 * 页码分页的列表结果
 */
data class SearchPage<T>(
    var data: List<T>? = null,
    var page: SearchMetaData? = null
)

package com.u17173.ark_data.model

/**
 * 游标分页的列表结果
 */
data class Page<T>(
    var data: List<T>? = null,
    var metadata: MetaData? = null
)

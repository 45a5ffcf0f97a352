package com.u17173.ark_data.model

/**
 * 页码分页信息
 */
data class SearchMetaData(
    var pageNumber: Int? = null,
    var totalPages: Int? = null
)

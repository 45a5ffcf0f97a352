package com.u17173.ark_data.model

import com.u17173.ark_data.enumtype.LoadDataType
import com.u17173.ark_data.vm.PageVm

/**
 * Search counterpart of LoadPageDataInfo; pageData is null when the search failed.
 */
data class SearchLoadPageDataInfo<T>(
    @LoadDataType
    var type: Int = 0,

    var pageData: PageVm<T>? = null
)

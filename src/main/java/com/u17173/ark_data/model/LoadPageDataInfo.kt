/*
 * Pairs a LoadDataType-annotated load type, default 0, with an optional page of T.
 */
package com.u17173.ark_data.model

import com.u17173.ark_data.enumtype.LoadDataType
import com.u17173.ark_data.vm.PageVm

data class LoadPageDataInfo<T>(
    @LoadDataType
    var type: Int = 0,

    var pageData: PageVm<T>? = null
)

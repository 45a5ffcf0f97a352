package com.u17173.ark_data.model

/**
 * 操作进度
 *
 * @param operateType 操作提示语，如“正在创建中”
 * @param viewState 1 进行中，2 成功，3 失败
 */
data class OperationResultState(
    var operateType: String,
    var viewState: Int
)

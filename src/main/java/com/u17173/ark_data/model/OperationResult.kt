package com.u17173.ark_data.model

/**
 * 操作结果
 */
data class OperationResult(
    var success: Boolean = false
)

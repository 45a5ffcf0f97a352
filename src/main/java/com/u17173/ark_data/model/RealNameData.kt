package com.u17173.ark_data.model

/**
 * 实名认证
 */
data class RealNameData(
    var name: String,
    var idCard: String
)

package com.u17173.ark_data.model

/**
 * 入群验证消息附带的数据
 *
 * @param validateText 验证说明文字
 */
data class ValidateExtraData(
    var validateText: String? = null
)

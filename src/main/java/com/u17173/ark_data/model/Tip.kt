package com.u17173.ark_data.model

/**
 * 提示文案
 */
data class Tip(
    var content: String? = null
)

package com.u17173.ark_data.model

/**
 * 频道-创建频道分组
 */

data class CreateCategoryBody(var title: String, )

package com.u17173.ark_data.model

/**
 * 修改个人资料；为 null 的项不修改
 */
data class UpdateUserInfo(
    var username: String? = null,
    var summary: String? = null,
    var gender: String? = null,
    var countryId: Int? = null,
    var provinceId: Int? = null,
    var cityId: Int? = null,
    var avatarKey: String? = null
)

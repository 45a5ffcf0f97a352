package com.u17173.ark_data.model

/**
 * 当前登录用户
 *
 * @param phoneText 绑定的手机号（已打码）
 * @param hasUpdatedProfile 是否已完善资料（新用户为 false）
 */
data class User(
    var username: String? = null,
    var email: String? = null,
    var passwordConfirmation: String? = null,
    var password: String? = null,
    var summary: String? = null,
    var avatar: String? = null,
    var gender: String? = null,
    var id: String? = null,
    var alias: String? = null,
    var districtLabel: String? = null,
    var phoneText: String? = null,
    var countryId: Int? = null,
    var provinceId: Int? = null,
    var cityId: Int? = null,
    var roles: List<Role>? = null,
    var hasUpdatedProfile: Boolean = false
)

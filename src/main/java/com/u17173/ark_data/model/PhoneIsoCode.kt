package com.u17173.ark_data.model

/**
 * 手机号国家/地区码，读自 assets/phone_iso_code.json
 *
 * @param label 国家/地区名
 * @param value ISO 码
 * @param telCode 电话区号
 */
data class PhoneIsoCode(
    var label: String? = null,
    var value: String? = null,
    var telCode: Int = 0
)

package com.u17173.ark_data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 代理后的站点图标
 *
 * @param url 图标地址
 * @param domainColoring 站点主色，如 #FF8800
 */
@Parcelize
data class ProxyFavicon(
    var url: String? = null,
    var domainColoring: String? = null
) : Parcelable

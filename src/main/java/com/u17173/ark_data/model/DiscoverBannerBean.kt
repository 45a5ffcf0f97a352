/*
 * Holds a banner's cover, title and url, each of which may be null.
 */
package com.u17173.ark_data.model

data class DiscoverBannerBean(
    val cover: String?,
    val title: String?,
    val url: String?
)

/*
 * Holds two optional strings, after and before, both defaulting to null.
 */
package com.u17173.ark_data.model

data class MetaData(
    var after: String? = null,
    var before: String? = null
)

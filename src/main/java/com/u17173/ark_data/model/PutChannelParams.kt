/*
 * Carries one title field, which, unlike EditChannel's fields, can never be null.
 */
package com.u17173.ark_data.model

data class PutChannelParams(
        var title: String
)

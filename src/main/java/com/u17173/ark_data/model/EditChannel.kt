/*
 * Holds a channel's id, permission list and title; each field is nullable and reassignable.
 */
package com.u17173.ark_data.model

data class EditChannel(
    var id: String?,
    var permissions: List<Permission>?,
    var title: String?
)

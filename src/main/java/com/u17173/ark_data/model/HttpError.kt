/*
 * Holds an HTTP error's message and redirect action string, either of which may be null.
 */
package com.u17173.ark_data.model

data class HttpError(
    var message: String?,
    var redirectAction: String?
)

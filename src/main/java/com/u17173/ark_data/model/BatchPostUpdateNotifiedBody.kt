/*
 * Wraps a list of channel ids, each paired with a needNotified flag.
 */
package com.u17173.ark_data.model

data class BatchPostUpdateNotifiedBody(var channels: List<NotifiedBody>) {
    data class NotifiedBody(
        var id: Int,
        var needNotified: Boolean
    )
}

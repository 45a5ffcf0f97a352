/*
 * Carries a list of integer message ids to delete together.
 */
package com.u17173.ark_data.model

data class DeleteMessages(
    var messageIds: List<Int>
)

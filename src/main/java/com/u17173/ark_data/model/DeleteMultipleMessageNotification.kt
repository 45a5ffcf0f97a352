/*
 * Describes several removed messages by string ids, with their channel and user.
 */
package com.u17173.ark_data.model

data class DeleteMultipleMessageNotification(
    val ids: List<String>,
    val channelId: String,
    val userId: String
)

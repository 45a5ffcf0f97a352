/*
 * Identifies one deleted message by its string id and channel id.
 */
package com.u17173.ark_data.model

data class DeleteSingleMessageNotification(
    val id: String,
    val channelId: String
)

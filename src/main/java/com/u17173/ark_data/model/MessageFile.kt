package com.u17173.ark_data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The local path of a message's downloaded or sent file, one row per message id.
 */
@Entity
data class MessageFile(
    @PrimaryKey
    val messageId: Long?,
    val filePath: String
)

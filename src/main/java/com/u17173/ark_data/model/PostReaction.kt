/*
 * Request body carrying only the id of the emoji reacted with.
 */
package com.u17173.ark_data.model

data class PostReaction(
    var emojiId: String
)

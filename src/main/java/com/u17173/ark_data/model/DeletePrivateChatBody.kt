/*
 * Carries a single isClearHistory flag for deleting a private chat.
 */
package com.u17173.ark_data.model

data class DeletePrivateChatBody(
    var isClearHistory: Boolean
)

/*
 * Collects mentioned users and channels, the converted content, and whether everyone is mentioned;
 * every field defaults to empty or false.
 */
package com.u17173.ark_data.model

data class EditMention(
    var mentionUsers: List<ServerUser> = emptyList(),
    var mentionChannels: List<Channel> = emptyList(),
    var convertContent: String = "",
    var mentionEveryOne: Boolean = false
)

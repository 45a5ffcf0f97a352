/*
 * Holds one chat message as a mutable data class for Gson; four fields use @SerializedName wire
 * names, and quoteMessage nests another Message, so a quoted message parses recursively.
 */
package com.u17173.ark_data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * createdAt and updatedAt each call System.currentTimeMillis separately, so they may differ
 * slightly; isPinned and mentionEveryone are Int flags defaulting to 0.
 */
data class Message(
    var id: String?,
    var content: String?,
    var user: ServerUser? = null,
    var attachments: List<Attachment>? = null,
    var channel: Channel? = null,
    var isPinned: Int? = 0,
    var mentionedChannels: List<Channel>? = null,
    @SerializedName("mentions")
    var mentionUsers: List<ServerUser>? = null,
    var mentionEveryone: Int? = 0,
    var embeds: List<Embed>? = null,
    var clientId: String? = "",
    var createdAt: Date? = Date(System.currentTimeMillis()),
    var updatedAt: Date? = Date(System.currentTimeMillis()),
    var sticker: Sticker? = null,
    var reactionGroups: List<Reaction> = emptyList(),
    var type: Int = 0,
    @SerializedName("refer_message")
    var quoteMessage: Message? = null,
    @SerializedName("extra_data")
    var pinnedExtraData: PinnedExtraData? = null,
    var pinnedUser: ServerUser? = null,
    var lastEditAt: Date? = null,
    @SerializedName("extra_data_v2")
    var validateExtra: ValidateExtraData? = null,
    var mentionedRoles: List<Role>? = null
)

/*
 * Holds an invite embed and a normal embed, either of which may be null.
 */
package com.u17173.ark_data.model

data class Embed(
    var invite:InviteEmbed?=null,
    var normal:NormalEmbed?=null
)

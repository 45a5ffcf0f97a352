/*
 * Carries one non-null invite code, compared by value.
 */
package com.u17173.ark_data.model

data class JoinInviteCode(
    var inviteCode: String
)

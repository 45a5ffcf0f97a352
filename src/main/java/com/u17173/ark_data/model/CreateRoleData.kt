/*
 * Carries only the name of a role to be created.
 */
package com.u17173.ark_data.model

data class CreateRoleData(
    val name: String
)

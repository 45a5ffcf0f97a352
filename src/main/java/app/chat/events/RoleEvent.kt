package app.chat.events

import com.u17173.ark_data.model.Role

import java.io.Serializable

/**
 * A role that was saved.
 */
class RoleEvent(val role: Role) : Serializable

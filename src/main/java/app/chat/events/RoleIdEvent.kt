package app.chat.events

import java.io.Serializable

/**
 * A role that was deleted.
 */
class RoleIdEvent(val roleId: String) : Serializable

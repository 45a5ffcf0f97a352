package app.chat.events

import com.u17173.ark_data.model.ServerUser

import java.io.Serializable

/**
 * The edited member list of a role.
 */
class ServerUserListEvent(val users: List<ServerUser>) : Serializable

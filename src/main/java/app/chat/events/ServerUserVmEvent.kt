package app.chat.events

import com.u17173.ark_data.model.ServerUserVm

import java.io.Serializable

/**
 * A member whose roles changed.
 */
class ServerUserVmEvent(val serverUserVm: ServerUserVm) : Serializable

package app.chat.events

import com.u17173.ark_data.vm.ServerVm

import java.io.Serializable

/**
 * A server whose validation changed.
 */
class ServerVmRefHolder(val serverVm: ServerVm) : Serializable

package app.chat.events

import com.u17173.ark_data.vm.ServerVm

import java.io.Serializable

/**
 * A server the user joined from the discover list.
 */
class ServerVmEvent(val serverVm: ServerVm) : Serializable

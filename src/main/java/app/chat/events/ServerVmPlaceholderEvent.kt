package app.chat.events

import com.u17173.ark_data.vm.ServerVm

import java.io.Serializable

/**
 * A server joined after answering its validation.
 */
class ServerVmPlaceholderEvent(val serverVm: ServerVm) : Serializable

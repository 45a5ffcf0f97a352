package app.chat.events

import com.u17173.ark_data.vm.ServerVm

import java.io.Serializable

/**
 * A server joined from its info screen.
 */
class ServerVmRefEvent(val serverVm: ServerVm) : Serializable

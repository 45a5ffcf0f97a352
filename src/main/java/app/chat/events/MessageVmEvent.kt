package app.chat.events

import com.u17173.ark_data.vm.MessageVm

import java.io.Serializable

/**
 * A message to share.
 */
class MessageVmEvent(val messageVm: MessageVm) : Serializable

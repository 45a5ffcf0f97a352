package app.chat.events

import com.u17173.ark_data.vm.MessageVm

import java.io.Serializable

/**
 * A message whose reactions changed.
 */
class MessageVmRefEvent(val message: MessageVm) : Serializable

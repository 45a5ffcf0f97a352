package app.chat.events

import com.u17173.ark_data.vm.MessageVm

import java.io.Serializable

/**
 * Opens the quoted message's detail.
 */
class MessageRefEvent(val message: MessageVm) : Serializable

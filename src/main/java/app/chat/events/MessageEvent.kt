package app.chat.events

import com.u17173.ark_data.vm.MessageVm

import java.io.Serializable

/**
 * A message long-clicked in a list that navigates (search, pinned).
 */
class MessageEvent(val messageVm: MessageVm) : Serializable

package app.chat.events

import com.u17173.ark_data.vm.ChannelVm

import java.io.Serializable

/**
 * A channel whose details were just modified.
 */
class ChannelDetailEvent(val channel: ChannelVm) : Serializable

package app.chat.events

import com.u17173.ark_data.vm.ChannelVm

import java.io.Serializable

/**
 * Channels whose notify setting changed.
 */
class ChannelListEvent(val channels: List<ChannelVm>) : Serializable

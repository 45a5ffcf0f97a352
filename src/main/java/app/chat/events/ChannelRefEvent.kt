package app.chat.events

import com.u17173.ark_data.vm.ChannelVm

import java.io.Serializable

/**
 * The modified channel, passed on by the channel info screen.
 */
class ChannelRefEvent(val channel: ChannelVm) : Serializable

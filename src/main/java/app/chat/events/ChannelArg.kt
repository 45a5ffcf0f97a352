package app.chat.events

import com.u17173.ark_data.vm.ChannelVm

import java.io.Serializable

/**
 * The channel picked in the create-channel screen, handed to the channel manager.
 */
class ChannelArg(val channel: ChannelVm) : Serializable

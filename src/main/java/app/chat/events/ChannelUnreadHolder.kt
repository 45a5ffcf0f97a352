/*
 * Serializable wrapper holding one ChannelUnreadVm value, exposed as unreadVm.
 */
package app.chat.events

import com.u17173.ark_data.vm.ChannelUnreadVm

import java.io.Serializable

class ChannelUnreadHolder(val unreadVm: ChannelUnreadVm) : Serializable {
}

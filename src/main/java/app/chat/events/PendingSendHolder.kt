/*
 * Serializable pair of a SendPendingMessage and its channel id string.
 */
package app.chat.events

import com.u17173.ark_data.vm.SendPendingMessage

import java.io.Serializable

class PendingSendHolder(val sendPendingMessage: SendPendingMessage, val channelId: String) :
    Serializable {
}

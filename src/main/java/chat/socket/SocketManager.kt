/*
 * Holds the one shared Socket and the ServerChannel and ChatChannel built on it. platform must be
 * set before connect runs. connect adds the token to the platform URL as a query parameter,
 * connects, and wraps the new socket in fresh channel objects.
 */
package chat.socket

import android.net.Uri
import app.env.SocketUrl
import app.util.DebugLog
import com.syvonia.imsocket.Socket

object SocketManager {
    var socket: Socket? = null
    var serverChannel: ServerChannel? = null
    var chatChannel: ChatChannel? = null

    lateinit var platform: SocketUrl

    fun logStatusAndLeaveChannels() {
        DebugLog.log("BaseSocketChannel", "serverChannel:${serverChannel?.toString()}----${chatChannel?.toString()}")
        serverChannel?.leaveAllChannels()
        chatChannel?.leaveAllChannels()
    }

    fun connect(token: String) {
        // A connected socket is kept. Otherwise a new socket replaces it, along with both wrappers
        // and their joined-channel maps.
        if (socket != null && socket!!.isConnected) {
            return
        }
        val uri = Uri.parse(platform.url.toString())
        val uriBuilder: Uri.Builder = uri.buildUpon()
        uriBuilder.appendQueryParameter("token", token)
        socket = Socket(uriBuilder.build().toString())
        socket?.connect()
        socket?.let {
            serverChannel = ServerChannel(it)
            chatChannel = ChatChannel(it)
        }
    }

    fun disconnect() {
        if (socket != null && socket!!.isConnected) {
            // The socket and the wrappers stay set after disconnecting, so a later connect builds
            // a new socket.
            socket!!.disconnect()
        }
    }
}

/*
 * Keeps a map from topic to Channel over one shared Socket and handles joining and leaving.
 * Subclasses supply prefixId, which getChannel uses to turn a bare id into the stored topic key,
 * so a lookup matches only topics joined under that prefix. joinChannel creates and stores one
 * channel per topic. leaveAllChannels leaves every stored channel, then empties both the map and
 * the socket's own channel list.
 */
package chat.socket

import android.text.TextUtils
import android.util.ArrayMap
import app.util.DebugLog
import com.syvonia.imsocket.Channel
import com.syvonia.imsocket.Envelope
import com.syvonia.imsocket.IMessageCallback
import com.syvonia.imsocket.Socket
import f.h.a.c.s

abstract class BaseSocketChannel(private val socket: Socket) {

    /**
     * 已加入的频道，以主题 (topic) 为键。
     * 客户端订阅主题 (topic) 后，
     * 该客户端就能收到所有发布到该主题的消息。
     * 通过调用 join 方法加入指定频道即可。
     */
    private var channels: ArrayMap<String, Channel> = ArrayMap()

    abstract fun prefixId(id: String): String

    val serializer: s by lazy { s() }

    /**
     * 一次性离开所有聊天频道
     */
    fun leaveAllChannels() {
        // Nothing happens while disconnected, so the map keeps its entries until a later call made
        // while connected.
        if (!socket.isConnected) return
        for ((k) in channels) {
            leaveChannel(k)
        }
        // The map is cleared only after the loop, since leaveChannel looks each channel up in this
        // map.
        channels.clear()
        DebugLog.log("BaseSocketChannel", "$channels---${channels.size}")
        socket.removeAllChannels()
    }

    fun getChannel(id: String): Channel? {
        if (TextUtils.isEmpty(id)) return null
        return channels[prefixId(id)]
    }

    open fun joinChannel(topic: String) {
        if (TextUtils.isEmpty(topic)) return
        val data = "{\"firstname\":\"Jane\",\"lastname\":\"Doe\",\"age\":30}"
        DebugLog.log("BaseSocketChannel", "${channels.size}")
        // A topic already in the map is not joined again. The channel is stored before any reply
        // arrives, and an "ignore" reply only logs, so the entry stays in place.
        if (channels[topic] == null) {
            val channel = socket.chan(topic, s().v(data))
            channels[topic] = channel
            channel.join()
                    ?.receive("ok", { envelope ->
                        DebugLog.log("ChannelEvent", "$topic join succeed, info :${envelope?.toString()}")
                    })
                    ?.receive("ignore", { envelope ->
                        DebugLog.log("ChannelEvent", "$topic join failed, info :${envelope?.toString()}")
                    })
        } else {
            channels[topic]
        }
    }

    open fun leaveChannel(topic: String) {
        if (TextUtils.isEmpty(topic)) return
        if (!socket.isConnected) return
        val channel = channels[topic]
        // The map entry is kept here; only leaveAllChannels removes entries.
        channel?.leave()
                ?.receive("ok", LeaveSuccessCallback)
                ?.receive("ignore", LeaveFailureCallback)
    }

    private object LeaveSuccessCallback : IMessageCallback {
        override fun onMessage(envelope: Envelope) {
            DebugLog.log("ChannelEvent", "${envelope.topic} leave succeed, info :${envelope.toString()}")
        }
    }

    private object LeaveFailureCallback : IMessageCallback {
        override fun onMessage(envelope: Envelope) {
            DebugLog.log("ChannelEvent", "${envelope.topic} leave failed, info :${envelope.toString()}")
        }
    }

}

// The stand-in backend's side of push notifications: what the app's backend hands to XG's push service for a user
// (the account the app binds is the user's id), here the stand-in's in-process XGPushCloud.
package stubs.server

import com.tencent.android.tpush.XGPushCloud
import com.u17173.ark_data.enumtype.NotificationEvent

/**
 * Pushes the notification of a server channel's new message to a member: the sender's name as title, the text as
 * content, and the custom content the app's receiver reads (message_type; content with the numeric server_id and
 * channel_id).
 */
internal fun BackendServer.pushNotification(m: MessageRec, userId: String) {
    val ch = store.channels.getValue(m.channelId)
    val type = if (store.mentions(m, userId)) NotificationEvent.MENTION_USER else "channel_message"
    val custom = """{"message_type":"$type","content":{"server_id":${ch.serverId},"channel_id":${ch.id}}}"""
    XGPushCloud.push(userId, store.users.getValue(m.userId).username ?: "", m.content ?: "", custom)
}

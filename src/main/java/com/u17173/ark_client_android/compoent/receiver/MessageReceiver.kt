/*
 * Handles push callbacks, and only the shown and clicked notification callbacks do anything. When
 * a notification is shown, the channel_id inside its content object decides the outcome: if it
 * matches the cached open_channel_id the notification is cancelled at once, otherwise its id is
 * recorded in pendingNotifications against that channel. cancelNotificationsByChannel later uses
 * those records, so only notifications that went through the shown callback can be cancelled by
 * channel. A click posts a NotificationTargetEvent built from the payload.
 */
package com.u17173.ark_client_android.compoent.receiver

import android.content.Context
import android.util.SparseArray
import app.chat.events.NotificationTargetEvent
import app.util.DebugLog
import com.syvonia.scaffold.common.config.AppManager
import com.syvonia.scaffold.common.config.modlue.CacheProvider
import com.tencent.android.tpush.NotificationAction
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushManager
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import f.h.a.c.s
import f.m.a.a

/**
 * 消息推送的广播接收器
 */
class MessageReceiver : XGPushBaseReceiver() {

    companion object {
        // 消息通知 id 和频道 id 的映射，用于按频道取消通知
        val pendingNotifications = SparseArray<String>()

        /**
         * Walks every recorded id and cancels each one whose channel matches, using the
         * application from AppManager because no Context is passed in. A channel with no records
         * cancels nothing.
         */
        fun cancelNotificationsByChannel(channelId: String) {
            val notifications = pendingNotifications
            val count = notifications.size()
            for (i in 0 until count) {
                val key = notifications.keyAt(i)
                val value = notifications.valueAt(i)
                if (value == channelId) {
                    XGPushManager.cancelNotifaction(AppManager.getInstance().app, key)
                }
            }
        }
    }

    /**
     * Built on first use and then shared by both notification callbacks.
     */
    private val jsonParser: s by lazy { s() }

    /**
     * 收到透传消息
     */
    override fun onTextMessage(context: Context?, xgPushTextMessage: XGPushTextMessage?) {

    }

    /**
     * 通知在通知栏展示回调
     */
    override fun onNotificationShowedResult(context: Context?, xgPushShowedResult: XGPushShowedResult?) {
        if (null != xgPushShowedResult) {
            // 获取自定义key-value（JSON字符串）
            val customContent = xgPushShowedResult.customContent

            // A notification without custom content is neither cancelled nor recorded.
            if (customContent != null) {
                // 控制后台推送，当消息对应的频道已打开时，消息不显示
                val jsonObject = jsonParser.v(customContent)
                // 频道 ID
                val channelId = jsonObject.get("content").get("channel_id").toString()
                // If nothing is cached under this key, the string template gives the text "null",
                // so the comparison is made against that text.
                val openChannelId = CacheProvider.getInstance().globalCache["open_channel_id"]

                if (channelId == "$openChannelId") {
                    XGPushManager.cancelNotifaction(context, xgPushShowedResult.notifactionId)
                } else {
                    // put replaces any channel already stored for the same notification id.
                    pendingNotifications.put(xgPushShowedResult.notifactionId, channelId)
                }
            }
        }
    }

    /**
     * 通知被点击回调
     */
    override fun onNotificationClickedResult(context: Context?, xgPushClickedResult: XGPushClickedResult?) {
        // These defaults are overwritten only when a qualifying click is handled.
        var notificationContent: String? = ""
        var notificationType = ""
        var serverId = ""
        var channelId = ""
        if (xgPushClickedResult != null) {
            // 通知被点击时回调
            if (xgPushClickedResult.customContent != null && xgPushClickedResult.actionType ==
                    NotificationAction.clicked.type) {
                // 获取自定义key-value
                val customContent = xgPushClickedResult.customContent
                val jsonObject = jsonParser.v(customContent)
                notificationContent = jsonObject.get("content")?.toString()
                DebugLog.log("onNotificationClickedResult", "$notificationContent")
                channelId = jsonObject.get("content").get("channel_id").toString()
                // A missing server_id becomes an empty string.
                serverId = jsonObject.get("content").get("server_id")?.toString() ?: ""
                notificationType = jsonObject.get("message_type").asText() ?: ""

                // Arguments go in the order type, server, channel.
                a.b(NotificationTargetEvent::class.java)
                        .post(NotificationTargetEvent(notificationType, serverId, channelId))
            }
        }
    }

    /**
     * 反注册回调
     */
    override fun onUnregisterResult(context: Context?, i: Int) {

    }

    /**
     * 设置标签回调
     */
    override fun onSetTagResult(context: Context?, i: Int, s: String?) {

    }

    /**
     * 删除标签回调
     */
    override fun onDeleteTagResult(context: Context?, i: Int, s: String?) {

    }


    override fun onRegisterResult(context: Context?, i: Int, xgPushRegisterResult: XGPushRegisterResult?) {

    }

    override fun onSetAccountResult(context: Context?, i: Int, s: String?) {
    }

    override fun onDeleteAccountResult(context: Context?, i: Int, s: String?) {
    }

    override fun onSetAttributeResult(context: Context?, i: Int, s: String?) {
    }

    override fun onDeleteAttributeResult(context: Context?, i: Int, s: String?) {
    }
}

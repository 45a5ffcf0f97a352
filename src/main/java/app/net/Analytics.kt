/*
 * Forwards analytics events to TalkingData's TCAgent with the application instance as context,
 * either bare or with a label and parameter map.
 */
package app.net

import com.tendcloud.tenddata.TCAgent
import com.u17173.ark_client_android.App

object Analytics {

    /**
     * 统计，无标签事件
     */
    fun trackEvent(eventId: String) {
        TCAgent.onEvent(App.instance, eventId)
    }

    /**
     * 统计，带标签事件
     */
    fun trackEventWithLabel(eventId: String, label: String, map: Map<String, Any>) {
        TCAgent.onEvent(App.instance, eventId, label, map)
    }
}

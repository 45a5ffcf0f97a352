// Stands in for Tencent XG push's XGPushShowedResult (com.tencent.android.tpush; not served by Maven): a notification
// shown by the push service, with its id and custom content (a JSON string).
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final int notifactionId;
    private final String customContent;

    public XGPushShowedResult(int notifactionId, String customContent) {
        this.notifactionId = notifactionId;
        this.customContent = customContent;
    }

    public int getNotifactionId() {
        return notifactionId;
    }

    public String getCustomContent() {
        return customContent;
    }
}

// Stands in for Tencent XG push's XGPushClickedResult (com.tencent.android.tpush; not served by Maven): what was done
// with a notification (a NotificationAction type) and its custom content (a JSON string).
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final int actionType;
    private final String customContent;

    public XGPushClickedResult(int actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public int getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }
}

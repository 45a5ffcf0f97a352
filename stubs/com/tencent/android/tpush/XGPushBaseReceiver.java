// Stands in for Tencent XG push's XGPushBaseReceiver (com.tencent.android.tpush; not served by Maven): the callbacks the
// app's receiver overrides. onReceive hands the push service's FEEDBACK broadcasts (XGPushCloud) on: a notification
// shown, a notification clicked.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the showed and clicked feedback types are handed on here, so the register, tag,
        // account, attribute and text-message callbacks are never called from this stub, unlike
        // XG's SDK, whose receiver also delivers those.
        String type = intent.getStringExtra(XGPushCloud.EXTRA_TYPE);
        int id = intent.getIntExtra(XGPushCloud.EXTRA_ID, 0);
        String custom = intent.getStringExtra(XGPushCloud.EXTRA_CUSTOM);
        if (XGPushCloud.TYPE_SHOWED.equals(type)) {
            onNotificationShowedResult(context, new XGPushShowedResult(id, custom));
        } else if (XGPushCloud.TYPE_CLICKED.equals(type)) {
            onNotificationClickedResult(context, new XGPushClickedResult(NotificationAction.clicked.getType(), custom));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}

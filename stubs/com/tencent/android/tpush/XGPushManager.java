// Stands in for Tencent XG push's XGPushManager (com.tencent.android.tpush; not served by Maven): the members the app
// calls. The push service is XGPushCloud's in-process one: registering always succeeds, an account bound here receives
// the pushes sent to it, and the notifications it showed are cancelled through the system's NotificationManager.
package com.tencent.android.tpush;

import android.app.NotificationManager;
import android.content.Context;

public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        XGPushCloud.register(context);
        callback.onSuccess(XGPushCloud.token(), 0);
    }

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        XGPushCloud.bind(context, account);
        callback.onSuccess(account, 0);
    }

    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
        XGPushCloud.unbind(account);
        callback.onSuccess(account, 0);
    }

    public static void cancelNotifaction(Context context, int id) {
        context.getSystemService(NotificationManager.class).cancel(id);
    }

    public static void cancelAllNotifaction(Context context) {
        context.getSystemService(NotificationManager.class).cancelAll();
    }
}

// Stands in for Tencent XG push's XGPushManager (com.tencent.android.tpush; not served by Maven): the members the app
// calls. There is no push service in this build: registering and binding an account report failure to the callback,
// and no notification is ever shown, so there is none to cancel.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    private static final int NO_PUSH_SERVICE = -1;
    private static final String NO_PUSH_SERVICE_MSG = "no push service in this build";

    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onFail(null, NO_PUSH_SERVICE, NO_PUSH_SERVICE_MSG);
    }

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        callback.onFail(account, NO_PUSH_SERVICE, NO_PUSH_SERVICE_MSG);
    }

    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
        callback.onFail(account, NO_PUSH_SERVICE, NO_PUSH_SERVICE_MSG);
    }

    public static void cancelNotifaction(Context context, int id) {
    }

    public static void cancelAllNotifaction(Context context) {
    }
}

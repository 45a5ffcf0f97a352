// Stands in for Tencent XG push's XGPushConfig (com.tencent.android.tpush; not served by Maven): the members the app
// calls. The vendor-channel keys go to a push service this build doesn't have, so they are not kept.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean debug) {
    }

    public static void setMiPushAppId(Context context, String appId) {
    }

    public static void setMiPushAppKey(Context context, String appKey) {
    }

    public static void setOppoPushAppId(Context context, String appId) {
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
    }

    public static void enableOtherPush(Context context, boolean enable) {
    }

    /** The vendor channel's error code: none, as no vendor channel ran. */
    public static String getOtherPushErrCode(Context context) {
        return null;
    }
}

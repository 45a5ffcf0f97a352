// Stands in for Reyun TrackingIO's Tracking (com.reyun.tracking.sdk, shipped only as a jar, not served by Maven): the
// members the app calls. Reports went to Reyun's service, which this build doesn't have, so nothing is sent.
package com.reyun.tracking.sdk;

import android.content.Context;

public class Tracking {
    public static void setDebugMode(boolean debug) {
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
    }

    public static void setRegisterWithAccountID(String accountId) {
    }

    public static void setLoginSuccessBusiness(String accountId) {
    }
}

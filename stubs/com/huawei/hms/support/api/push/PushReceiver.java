// Stands in for Huawei HMS 2.x push's PushReceiver (com.huawei.hms.support.api.push, not served by Maven): the token
// callbacks the app's receiver overrides. Without the HMS push service no token arrives, so nothing calls them.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}

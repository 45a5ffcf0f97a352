// Not an XG class: the push service that XG's SDK talks to, in process, for the stand-in XGPushManager and the
// stand-in backend (stubs.server), which sends its pushes here as the app's backend sends them to XG. A push to an
// account bound on this device is shown as a notification, and the app's XGPushBaseReceiver hears that it was shown
// and, when the notification is tapped, that it was clicked (the FEEDBACK broadcast, as XG's SDK sends it).
package com.tencent.android.tpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class XGPushCloud {
    static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    static final String EXTRA_TYPE = "xg_type";
    static final String EXTRA_ID = "xg_notification_id";
    static final String EXTRA_CUSTOM = "xg_custom_content";
    static final String TYPE_SHOWED = "showed";
    static final String TYPE_CLICKED = "clicked";
    private static final String CHANNEL = "xg_push";

    private static final Map<String, Context> accounts = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();
    private static volatile String token;

    static void register(Context context) {
        if (token == null) token = UUID.randomUUID().toString();
    }

    static String token() {
        return token;
    }

    static void bind(Context context, String account) {
        accounts.put(account, context.getApplicationContext());
    }

    static void unbind(String account) {
        accounts.remove(account);
    }

    /**
     * Delivers a notification push to the device where account is bound: shows it and tells the app's receiver.
     * Returns the notification's id, or -1 when no device has the account.
     */
    public static int push(String account, String title, String content, String customContent) {
        Context context = accounts.get(account);
        if (context == null) return -1;
        int id = ids.incrementAndGet();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "XG", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent click = PendingIntent.getBroadcast(context, id, feedback(context, TYPE_CLICKED, id, customContent),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(click)
                .setAutoCancel(true)
                .build());
        context.sendBroadcast(feedback(context, TYPE_SHOWED, id, customContent));
        return id;
    }

    private static Intent feedback(Context context, String type, int id, String customContent) {
        return new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_ID, id).putExtra(EXTRA_CUSTOM, customContent);
    }
}

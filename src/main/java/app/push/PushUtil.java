/*
 * Wraps the XG push SDK. init stores the Application in a static field, turns off SDK debug output
 * and registers the device with additional vendor channels enabled. bindAlias and unbindAlias
 * attach an account name to the device or remove it, and they pass the stored Application, so init
 * must run first. The class also opens the system notification settings for the app and reports
 * whether notifications are enabled.
 */
package app.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.syvonia.scaffold.common.config.AppManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import app.util.DebugLog;

import java.lang.ref.WeakReference;

public class PushUtil {

    /**
     * Set by init and passed to bindAlias, unbindAlias and the SDK calls; null until init has run.
     */
    public static Application application;

    /**
     * Returns at once for a null or empty name without calling the SDK. The outcome only reaches
     * the log and is never returned to the caller.
     */
    public static void bindAlias(String name) {
        // 账号为空，则不设置
        if (TextUtils.isEmpty(name)) {
            return;
        }

        XGPushManager.bindAccount(application, name, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                DebugLog.log("PushUtil", "设置别名成功");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                DebugLog.log("PushUtil", "设置别名失败");
            }
        });

    }

    /**
     * Uses the same empty-name guard as bindAlias; success or failure of removing the account is
     * only logged.
     */
    public static void unbindAlias(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        XGPushManager.delAccount(application, name, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                DebugLog.log("PushUtil", "删除别名成功");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                DebugLog.log("PushUtil", "删除别名失败");
            }
        });

    }

    /**
     * Takes its context from AppManager rather than the stored application, so it does not depend
     * on init having run.
     */
    public static void cancelAllNotifications() {
        XGPushManager.cancelAllNotifaction(AppManager.getInstance().getApp().getApplicationContext());
        AppManager.getInstance().getApp().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Stores app before configPush so that later bind and unbind calls have a context.
     */
    public static void init(Application app) {
        application = app;
        // 推送最初始化
        XGPushConfig.enableDebug(app, false);
        configPush(app);
    }

    /**
     * Does nothing when the reference or its target is null. On O and later the package goes in
     * the platform extra. From Lollipop up to O the app_package and app_uid extras are used
     * instead, and below Lollipop no intent is started. NEW_TASK lets a non-activity context start
     * the screen. Any exception, such as a missing settings screen, is printed and swallowed.
     */
    public static void openNotificationSettings(WeakReference<Context> contextHashMap) {

        if (contextHashMap != null && contextHashMap.get() != null) {

            Context context = contextHashMap.get();
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    context.startActivity(intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查看通知 状态
     */
    public static boolean areNotificationsEnabled2(WeakReference<Context> contextHashMap) {
        // Returns false for a null reference or a cleared target. On O and later, importance 0
        // (IMPORTANCE_NONE) counts as disabled and any other value as enabled; earlier versions
        // ask areNotificationsEnabled.
        if (contextHashMap != null && contextHashMap.get() != null) {
            Context context = contextHashMap.get();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManagerCompat.from(context).getImportance();
                return importance != 0;
            }
            return NotificationManagerCompat.from(context).areNotificationsEnabled();

        }

        return false;

    }

    public static void configPush(Application app) {
        // 信鸽推送
        XGPushConfig.setMiPushAppId(app, "YOUR_MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(app, "YOUR_MIPUSH_APP_KEY");
        XGPushConfig.setOppoPushAppId(app, "YOUR_OPPO_PUSH_APP_ID");
        XGPushConfig.setOppoPushAppKey(app, "YOUR_OPPO_PUSH_APP_KEY");
        XGPushConfig.enableOtherPush(app, true);
        // The result arrives through this callback. Both branches only log it, together with the
        // vendor channel error code from getOtherPushErrCode.
        XGPushManager.registerPush(app, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                DebugLog.log("PushUtil", "注册成功，设备token为：" + data);
                DebugLog.log("PushUtil", XGPushConfig.getOtherPushErrCode(app) + "--");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                DebugLog.log("PushUtil", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                DebugLog.log("PushUtil", XGPushConfig.getOtherPushErrCode(app) + "--");
            }
        });
    }

}

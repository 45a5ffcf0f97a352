/*
 * Lazily creates a single instance with double-checked locking and creates the legacy
 * CookieSyncManager alongside it. clearCookies removes every WebView cookie and then persists the
 * change: flush on Lollipop and later, sync through CookieSyncManager on earlier versions.
 */
package app.web;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.syvonia.scaffold.common.config.AppManager;

/**
 * Cookie 管理
 */

public class WebCookieManager {

    /**
     * 单例模式
     */

    public static WebCookieManager instance;

    public static WebCookieManager getInstance() {

        if (instance == null) {
            synchronized (WebCookieManager.class) {
                if (instance == null) {

                    instance = new WebCookieManager();

                    // CookieSyncManager.getInstance throws IllegalStateException until
                    // createInstance has run, so the pre-Lollipop branch of flushCookies relies on
                    // getInstance having been called first.
                    CookieSyncManager.createInstance(AppManager.getInstance().getApp());


                }
            }
        }

        return instance;
    }

    /**
     * 清除Cookie
     */

    public void clearCookies() {

        // An IllegalStateException raised here or in flushCookies is printed and swallowed, so
        // clearing cookies never throws it to the caller.
        try {
            CookieManager instance = CookieManager.getInstance();
            instance.removeAllCookie();

            flushCookies();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public final void flushCookies() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            CookieManager.getInstance().flush();
        } else {

            CookieSyncManager.getInstance().sync();
        }

    }

}

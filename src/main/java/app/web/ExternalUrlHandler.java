/*
 * Decides whether a URL should leave the app. Web-style URLs are refused. Other URLs are parsed as
 * intent URIs and started as an external activity. When no activity resolves the intent, the
 * market page of the intent's package is tried. The boolean result is false for web URLs; every
 * failure returns isInitiated, which handleUrl sets to true.
 */
package app.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.util.DebugLog;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * 链接处理
 */

public class ExternalUrlHandler {


    /**
     * Case-insensitive, and the whole string must match. It accepts http, https, ftp or file
     * followed by //, the inline, data, about and javascript schemes, or any text with a colon
     * followed later by an @.
     */
    public static final Pattern URL_PATTERN = Pattern.compile
            ("(?i)((?:http|https|ftp|file)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");


    public Activity activity;


    public ExternalUrlHandler(Activity activity) {
        this.activity = activity;
    }


    public final boolean isWebUrl(String url) {

        // url must not be null, or toLowerCase throws.
        url = url.toLowerCase();

        return URL_PATTERN.matcher(url).matches();
    }

    public boolean handleUrl(String url) {

        return startExternalIntent(url, true);
    }

    /**
     * @param url         网址
     * @param isInitiated 无法跳转时的返回值
     */
    public final boolean startExternalIntent(String url, boolean isInitiated) {

        // 普通网页链接不跳转外部应用
        if (isWebUrl(url)) {

            return false;
        }

        Intent intent;

        try {
            // intent: URIs become their full Intent, while another scheme such as tel:123 becomes
            // a VIEW intent carrying that data.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            DebugLog.logError("WebViewUtil", e);
            return isInitiated;
        }

        // Clearing the component and selector and adding BROWSABLE restricts the target to
        // activities that declare they can be opened from a link, instead of a component named
        // inside the URI.
        intent.setComponent(null);
        intent.setSelector(null);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);


        // 判断是否有应用能处理该 intent
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);

        if (resolveInfo == null) {
            // 无应用可处理时尝试跳转应用市场
            boolean hasAppGoToMarket = openMarket(intent);
            // For example, with no handler and no market app, openMarket returns false and the
            // method returns isInitiated.
            return hasAppGoToMarket || isInitiated;
        }

        try {

            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.logError("WebViewUtil", e);
            return isInitiated;
        } catch (SecurityException e) {
            DebugLog.logException(e);
            return isInitiated;
        }

        return true;
    }

    public final boolean openMarket(Intent intent) {
        String pkg = intent.getPackage();
        if (pkg != null) {

            String url = "market://details?id=" + pkg;
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(it);
                return true;
            } catch (ActivityNotFoundException e) {
                DebugLog.logError("WebViewUtil", e);
            }
        }
        return false;
    }


}

/*
 * Hosts a web page reached through the "/page/web" route, loading the URL passed in the launching
 * intent into an AgentWeb-backed WebView under a custom toolbar. initView reads the intent extras,
 * binds the views, builds the web view and then applies its settings, while registerEvent wires
 * the back button and the menu items. The two inner clients push the page title into the toolbar,
 * remove the page's own top bar after each load, and divert special or external URLs before the
 * WebView navigates to them. Back presses and key events first try the web history and close the
 * activity only when there is nothing to go back to.
 */
package com.u17173.ark_client_android.page.web;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.u17173.ark_client_android.R;
import com.u17173.ark_client_android.compoent.webview.BaseAgentWebActivity;

import app.util.ClipboardUtils;
import app.util.WebShareRouter;
import app.web.ExternalUrlHandler;

import io.reactivex.disposables.CompositeDisposable;

import me.jessyan.autosize.internal.CancelAdapt;

@Route(path = "/page/web")
public class WebViewActivity extends BaseAgentWebActivity implements CancelAdapt {
    public TextView titleView;
    public ImageView backButton;
    public ImageView shareButton;
    public WebView webView;
    public Toolbar toolbar;
    public String url;
    public String pageTitle;
    public boolean shareEnabled;
    public ExternalUrlHandler shareHelper;
    public CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    @Override
    public ViewGroup getContainer() {
        return findViewById(R.id.flContainer);
    }

    @Override
    public int getAccentColor() {
        return ContextCompat.getColor(this, R.color.base_color_accent);
    }

    @Override
    public void initView() {
        // Runs first so that url and shareEnabled are filled before anything below, getUrl
        // included, reads them.
        readIntentExtras();
        titleView = findViewById(R.id.tvTitle);
        backButton = findViewById(R.id.ivBack);
        shareButton = findViewById(R.id.toolbarShare);
        toolbar = findViewById(R.id.toolbar);
        buildAgentWeb();
        // The WebView is taken from agentWeb, so this line and configureWebSettings must stay
        // after buildAgentWeb.
        webView = agentWeb.getWebCreator().getWebView();

        shareButton.setVisibility(shareEnabled ? View.VISIBLE : View.INVISIBLE);
        shareHelper = new ExternalUrlHandler(this);

        webView.setDrawingCacheEnabled(true);

        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.toolbar_more_black));
        configureWebSettings();
        shareButton.setVisibility(View.INVISIBLE);

        // Making the toolbar the action bar is what lets onCreateOptionsMenu inflate the web menu
        // into it.
        setSupportActionBar(toolbar);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void registerEvent() {
        backButton.setOnClickListener(this::onBackClick);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
    }

    private void onBackClick(View v) {
        goBack();
    }

    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.browserOpen:
                openInBrowser(url);
                break;
            case R.id.copyLink:
                ClipboardUtils.getInstance().copy(url);
                Toast.makeText(this, "链接已复制", Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning false reports the item as not consumed, for handled and unknown ids alike.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Pending subscriptions are dropped before super.onDestroy tears the activity down.
        disposables.clear();
        super.onDestroy();
    }

    public final void openInBrowser(String link) {
        if (TextUtils.isEmpty(link) || link.startsWith("file://")) {
            Toast.makeText(this, link + " 该链接无法使用浏览器打开。", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(link);
        intent.setData(uri);
        startActivity(intent);
    }

    public final void goBack() {
        //当前web可以返回
        if (agentWeb != null && agentWeb.back()) {
            return;
        }
        // Reached when agentWeb is null or back() reports no page to return to.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees the key first; when it returns true the event is consumed and the default
        // activity handling is skipped.
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        shareEnabled = intent.getBooleanExtra("enable_share", false);
    }

    public final void configureWebSettings() {
        WebSettings settings = agentWeb.getAgentWebSettings().getWebSettings();
        // Wide view port together with overview mode fits wide layouts to the screen, and pinch
        // zoom stays available without on-screen zoom buttons.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    public class TitleChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // pageTitle keeps the latest title, but onPageFinished also writes view.getTitle() to
            // titleView, so whichever callback fires last sets the shown text.
            pageTitle = title;
            titleView.setText(pageTitle);
        }
    }

    public class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Webshare scheme URLs go to WebShareRouter, and returning true stops the WebView from
            // loading them; any other URL is loaded or not as shareHelper.handleUrl decides, where
            // true means it was handled outside the WebView.
            if (url.startsWith("challenge://webshare")) {
                WebShareRouter.INSTANCE.routeShareUrl(url);
                return true;
            }
            return shareHelper.handleUrl(url);
        }

        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload only defers to the library's default behaviour.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // A null title leaves the text set by onReceivedTitle in place.
            if (title != null) {
                titleView.setText(title);
            }
            // Removes the page's own top bar, since the toolbar already shows the title
            view.loadUrl("javascript:" +
                    "function hideTopbar() {\n" +
                    "    var topbarView = document.getElementsByClassName('lite-topbar');\n" +
                    "    if (topbarView === undefined || topbarView.length == 0) {\n" +
                    "        return;\n" +
                    "    }\n" +
                    "    topbarView[0].remove();\n" +
                    "    document.getElementsByClassName('main')[0].style.marginTop = 0;\n" +
                    "}");
            // The first loadUrl only defines hideTopbar in the page's global scope, and this
            // second call runs it; if no element has class lite-topbar the function returns and
            // the page is left unchanged.
            view.loadUrl("javascript:hideTopbar();");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @RequiresApi(api = 21)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    @Nullable
    @Override
    public String getUrl() {
        // Null until readIntentExtras has run, or when the intent carried no "url" extra.
        return url;
    }

    @Override
    public int getToolbarMode() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.webview_activity;
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public Object getViewModel() {
        return null;
    }

    @Override
    public void observerData() {
    }

    @Override
    public void observerEvent() {
    }

    @Override
    public void unregisterEvent() {
    }

    @Nullable
    @Override
    public WebChromeClient getChromeClient() {
        // A new client on each call; being an inner class, it writes to this activity's pageTitle
        // and titleView.
        return new TitleChromeClient();
    }

    @Nullable
    @Override
    public WebViewClient getWebViewClient() {
        // A new client on each call; being an inner class, it reaches this activity's shareHelper
        // and titleView, which initView must have set first.
        return new PageWebViewClient();
    }

}

/*
 * Shows a web page whose address and title come from the launching intent, in a WebView under the
 * title bar that LoginBaseActivity sets up. The WebViewClient opens the base class progress dialog
 * when a page starts and closes it when the page finishes. FullscreenChromeClient swaps the whole
 * content view for a black container holding the page's custom view, and later puts the original
 * root layout back. onBackPressed ties these together: it steps back through web history first,
 * then leaves fullscreen, then closes the screen.
 */
package com.dorrinex.android.kidswatch.ui.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorrinex.android.kidswatch.R;

public class AppProtocalViewActivity extends LoginBaseActivity {

    protected WebView webView;
    protected FullscreenChromeClient chromeClient;
    /**
     * Each page start calls showProgress with an empty message, which keeps whatever text the
     * dialog already had; onPageFinished dismisses it, and a page start while the dialog is
     * already visible does not show a second one.
     */
    protected WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress("");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }


    };
    private LinearLayout rootLayout;
    private FrameLayout fullscreenContainer;
    /**
     * Shared by the fullscreen container and the custom view placed in it, so both fill the
     * window.
     */
    FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    private String webUrl;
    int type = -1;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Must run before initTitle: the base class finds the title bar views inside
        // setContentView(int), and setTitleText would otherwise hit a null view.
        setContentView(R.layout.app_protocal);

        type = getIntent().getIntExtra("type", -1);
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        initTitle();
        initWebView();
        initTitleBar();
    }

    /**
     * Left empty; the base class calls its own private initTitleBar from setContentView, not this
     * public method.
     */
    public void initTitleBar() {
    }

    public void initTitle() {
        // With a title extra, the back icon is shown and finishes the screen; without one, the
        // title is blanked and the icon keeps whatever visibility the layout gives it.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitleText(title);
            setLeftIconFinish();
        } else {
            setTitleText("");
        }
    }

    public void initWebView() {
        this.webUrl = getIntent().getStringExtra("web_url");


        this.webView = (WebView) findViewById(R.id.webview);

        this.chromeClient = new FullscreenChromeClient();

        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(chromeClient);
        WebSettings settings = this.webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // File access stays on, but on API 16 and up, JavaScript running from file URLs may not
        // reach other file URLs or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pages are fetched fresh on each load rather than taken from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        if (!TextUtils.isEmpty(this.webUrl)) {
            if (this.webUrl.startsWith("http://") || this.webUrl.startsWith("https://") ||
                    this.webUrl.startsWith("file://") || this.webUrl.startsWith("content://")) {
                this.webView.loadUrl(this.webUrl);
            } else {
                this.webView.loadUrl("http://" + this.webUrl);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Order matters: while fullscreen, a page with history still goes back in the WebView
        // first, and back leaves fullscreen only once no history is left; exceptions are printed,
        // not thrown.
        try {
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (chromeClient.customView != null) {
                chromeClient.onHideCustomView();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the one custom view on screen and its callback; a non-null customView means fullscreen
     * is active and rootLayout holds the hidden page layout.
     */
    class FullscreenChromeClient extends WebChromeClient {

        private View customView = null;
        private CustomViewCallback customViewCallback = null;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                // If a custom view is already showing, the earlier callback is told it was hidden
                // and the new view is not installed, so at most one custom view is attached.
                if (customView != null) {
                    customViewCallback.onCustomViewHidden();
                } else {
                    rootLayout = (LinearLayout) findViewById(R.id.root);
                    rootLayout.setVisibility(View.GONE);

                    fullscreenContainer = new FrameLayout(AppProtocalViewActivity.this);
                    fullscreenContainer.setLayoutParams(fullLayoutParams);
                    fullscreenContainer.setBackgroundResource(android.R.color.black);

                    view.setLayoutParams(fullLayoutParams);
                    fullscreenContainer.addView(view);
                    fullscreenContainer.setVisibility(View.VISIBLE);

                    // LoginBaseActivity does not override setContentView(View), so switching the
                    // content here does not rerun the title bar lookup.
                    setContentView(fullscreenContainer);


                    customView = view;
                    customViewCallback = callback;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onHideCustomView() {
            try {
                // Undoes onShowCustomView in reverse: it detaches the custom view, notifies the
                // callback, then makes the saved root visible and sets it as the content view
                // again; with no custom view it does nothing.
                if (customView != null) {
                    customView.setVisibility(View.GONE);
                    fullscreenContainer.removeView(customView);
                    customView = null;
                    fullscreenContainer.setVisibility(View.GONE);
                    customViewCallback.onCustomViewHidden();

                    rootLayout.setVisibility(View.VISIBLE);
                    setContentView(rootLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}

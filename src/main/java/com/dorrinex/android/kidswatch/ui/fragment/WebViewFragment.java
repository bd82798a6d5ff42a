package com.dorrinex.android.kidswatch.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page whose address is in its arguments under "web_url" (the key
 * AppProtocalViewActivity reads); links open in the same view.
 */
public class WebViewFragment extends Fragment {

    public static WebViewFragment newInstance(Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        String webUrl = args == null ? null : args.getString("web_url");
        if (webUrl != null) {
            webView.loadUrl(webUrl);
        }
        return webView;
    }
}

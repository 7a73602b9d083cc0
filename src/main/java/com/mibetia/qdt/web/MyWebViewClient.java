/*
 * Keeps http and https links loading inside the WebView and loads any other scheme itself after
 * setting the default cache mode. It shows the progress bar from page start to page finish.
 * pageUrl is updated to each page that starts loading. The two shouldInterceptRequest overrides
 * only defer to the default behavior.
 */
package com.mibetia.qdt.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MyWebViewClient extends WebViewClient {

    private ProgressBar progressBar;
    private String pageUrl;

    public MyWebViewClient(String pageUrl, ProgressBar progressBar) {
        this.pageUrl = pageUrl;
        this.progressBar = progressBar;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets WebView load the URL itself.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        // For any other scheme the cache mode is reset to LOAD_DEFAULT and the URL is loaded
        // directly, and returning true marks the navigation as handled here.
        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        pageUrl = url;

        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }
}

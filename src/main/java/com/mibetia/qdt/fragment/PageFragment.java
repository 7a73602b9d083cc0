/*
 * Shows one web page, whose address comes from the KEY_URL argument, in a WebView that is built
 * with the view and torn down with it. onViewCreated attaches settings, a JavaScript bridge object
 * exposed to the page as JSTeacherCall, a chrome client and a view client. The page loads there
 * only when the network is available; otherwise a failure view is shown, and tapping it retries. A
 * page key passed to changePageByKey is forwarded to the bridge and also kept, so it can be sent
 * again once the first load reaches full progress. Showing a custom view hides the system UI, and
 * closing it shows the UI again.
 */
package com.mibetia.qdt.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.base.BaseFragment;
import com.mibetia.qdt.protocol.bean.JsCallObj;
import com.mibetia.qdt.utils.SystemUIVisibilityUtil;
import com.mibetia.qdt.view.X5WebView;
import com.mibetia.qdt.web.MyWebChromeClient;
import com.mibetia.qdt.web.MyWebViewClient;
import com.mibetia.qdt.web.WebViewSetting;

public class PageFragment extends BaseFragment {
    private X5WebView webView;
    private FrameLayout frameLayout;

    private ProgressBar progressBar;
    private LinearLayout llFail;

    /**
     * Page key waiting to be sent again when the first load completes; it is cleared after that
     * send.
     */
    private String loadType;
    /**
     * True until the stored key has been re-sent once; after that, keys reach the bridge only
     * through changePageByKey's direct call.
     */
    private boolean isFirst = true;
    private JsCallObj jsCallObj;

    public static final String KEY_URL = "KEY_URL";
    /**
     * Window decor view whose system UI is hidden and shown around custom views; it stays null if
     * the activity had no window.
     */
    private View mDecorView;

    private String pageUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity().getWindow() != null) mDecorView = getActivity().getWindow().getDecorView();
        if (getArguments()!=null) pageUrl = getArguments().getString(KEY_URL);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.frame_web, null);
        frameLayout = inflateView.findViewById(R.id.content_web);
        // The WebView is built in code with the application context and added to the content
        // frame, so onDestroyView has to remove and destroy it.
        webView = new X5WebView(getActivity().getApplicationContext(), null);

        llFail = inflateView.findViewById(R.id.content_fail);

        progressBar = inflateView.findViewById(R.id.web_progress);
        frameLayout.addView(webView);
        return inflateView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebViewSetting.set(webView);

        // The bridge object is created only here, so a changePageByKey call made before this point
        // just stores the key.
        jsCallObj = new JsCallObj(webView);
        webView.addJavascriptInterface(jsCallObj, "JSTeacherCall");
        webView.setWebChromeClient(new MyWebChromeClient(getActivity(), progressBar) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Example: changePageByKey("x") runs before the view exists; when the first load
                // reaches 100 percent the key is sent once, then loadType and isFirst are cleared
                // so later progress events send nothing.
                if (newProgress >= 100 && loadType != null && isFirst) {
                    changePageByKey(loadType);
                    loadType = null;
                    isFirst = false;
                }
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
                SystemUIVisibilityUtil.hideSystemUI(mDecorView);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                SystemUIVisibilityUtil.showSystemUI(mDecorView);
            }
        });
        // The failure view and the web frame are toggled as a pair: a started load shows the
        // frame, and an error of the page itself hides it.
        webView.setWebViewClient(new MyWebViewClient(pageUrl, progressBar) {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);

                frameLayout.setVisibility(View.VISIBLE);
                llFail.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only the page itself failing hides it; a failed image or script does not.
                if (webResourceRequest.isForMainFrame()) {
                    frameLayout.setVisibility(View.GONE);
                    llFail.setVisibility(View.VISIBLE);
                }
            }
        });

        // Retry tap: with a network it shows the frame and reloads pageUrl; without one it keeps
        // the failure view and repeats the no-network toast.
        llFail.setOnClickListener(v -> {
            if (App.getCtx().isNetworkAvailable()) {
                frameLayout.setVisibility(View.VISIBLE);
                llFail.setVisibility(View.GONE);
                webView.loadUrl(pageUrl);
            } else {
                toast("当前无网络连接，请检查网络！");
                frameLayout.setVisibility(View.GONE);
                llFail.setVisibility(View.VISIBLE);
            }
        });


        //开始加载网页内容
        if (App.getCtx().isNetworkAvailable()) {
            webView.loadUrl(pageUrl);
        } else {
            // With no network the load is never started, and the retry tap is then the only way to
            // start it.
            frameLayout.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
            toast("当前无网络连接，请检查网络！");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the page and its timers while the fragment is not in the foreground; onResume
        // undoes both in the same order.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView belongs to the view, so it goes with it: a recreated view builds a new one.
        // Detaches the WebView and removes the bridge before destroy(). This is skipped when
        // onCreateView never ran.
        if (webView != null && frameLayout != null) {
            frameLayout.removeView(webView);
            webView.removeJavascriptInterface("JSTeacherCall");
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * The key is kept in loadType even when the bridge already exists, so a key set before the
     * first load finishes is sent again at full progress; once isFirst is false the stored key is
     * no longer read.
     */
    public void changePageByKey(String key) {
        loadType = key;
        if (jsCallObj == null) return;
        jsCallObj.changePageByKey(key);
    }
}

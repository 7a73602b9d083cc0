/*
 * Bridges a web page and native code through one X5WebView: methods marked @JavascriptInterface
 * can be called from page script, and the others let native code run script functions in the page.
 * Each action is posted through the web view and then either runs page script with loadUrl, posts
 * an EventBus event, reads Prefs or starts an activity.
 */
package com.mibetia.qdt.protocol.bean;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.mibetia.qdt.activity.LoginActivity;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.protocol.event.CloseEvent;
import com.mibetia.qdt.protocol.event.RequestedOrientationEvent;
import com.mibetia.qdt.protocol.event.TabEvent;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.view.X5WebView;
import com.mibetia.qdt.web.WebChildActivity;

import org.greenrobot.eventbus.EventBus;

public class JsCallObj {
    //js调用window.JSTeacherCall.方法()
    public static final String JS_OBJ_NAME = "JSTeacherCall";
    private Prefs prefs = Prefs.getPrefs();
    private X5WebView webView;

    public JsCallObj(X5WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Returns the stored user info string from Prefs to the page unchanged.
        return prefs.getUserInfo();
    }

    @JavascriptInterface
    public String getOauth2TokenInfo() {
        return prefs.getOauth2TokenInfo();
    }

    public void changePageByKey(final String id) {
        // Returns without effect when no web view was given.
        if (webView == null) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.changePageByKey('" + id + "');");
            }
        });
    }

    @JavascriptInterface
    public void closeCurrentActivity() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Only posts CloseEvent(true); whichever subscriber is registered decides what
                // closes.
                EventBus.getDefault().post(new CloseEvent(true));
            }
        });
    }

    @JavascriptInterface
    public void setRequestedOrientation(final int orientation) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new RequestedOrientationEvent(orientation));
            }
        });
    }

    @JavascriptInterface
    public void goToLogin() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Logs the user out in Prefs before opening the login screen, and only then closes
                // the main activity.
                prefs.setUserStateLogout();
                Intent intent = new Intent(webView.getContext(), LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from the view's context even when
                // that context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webView.getContext().startActivity(intent);
                App.getCtx().closeMainActivity();
            }
        });
    }

    @JavascriptInterface
    public void jumpWebChildActivity(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(webView.getContext(), WebChildActivity.class);
                // The child screen gets the URL under KEY_URL and KEY_TOOLBAR set to false.
                intent.putExtra("KEY_URL", url);
                intent.putExtra("KEY_TOOLBAR", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webView.getContext().startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void changeTab(final String id) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TabEvent(id));
            }
        });
    }

    @JavascriptInterface
    public void autoPlayVideo() {
        if (webView == null) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.startAutoPlay();");
            }
        });
    }

    /**
     * Like changePageByKey, callable only from native code, and id is quoted into the script as
     * is.
     */
    public void gotoAnchor(final String id) {
        if (webView == null) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.gotoAnchor('" + id + "');");
            }
        });
    }
    public void checkUploading() {
        if (webView == null) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.checkUploading();");
            }
        });
    }
}

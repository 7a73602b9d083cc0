/*
 * Shows one web page in an X5WebView, with an optional toolbar, a JavaScript bridge for the page,
 * and a failure banner that takes the page's place when there is no network or the main page fails
 * to load. onCreate reads the URL, title and flags from the launching Intent, then initView builds
 * the views, wires the clients and back handling, and starts the load. Back presses step through
 * the page history before the activity finishes. File chooser results come back through
 * onActivityResult into the callbacks held by the chrome client. Close and orientation events
 * reach the activity between onStart and onStop.
 */
package com.mibetia.qdt.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.JsCallObj;
import com.mibetia.qdt.protocol.event.CloseEvent;
import com.mibetia.qdt.protocol.event.RequestedOrientationEvent;
import com.mibetia.qdt.utils.MediaUtility;
import com.mibetia.qdt.utils.NetWorkUtil;
import com.mibetia.qdt.utils.SystemUIVisibilityUtil;
import com.mibetia.qdt.view.CustomToolbar;
import com.mibetia.qdt.view.X5WebView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebChildActivity extends BaseActivity {


  public static final String KEY_URL = "KEY_URL";//请求的URL
  public static final String KEY_TITLE = "KEY_TITLE";//Toolbar的标题
  public static final String KEY_TOOLBAR = "KEY_TOOLBAR";//是否显示Toolbar
  public static final String KEY_LOCAL_FILE = "KEY_LOCAL_FILE";//是否加载本地文件
  public static final String KEY_PDF = "KEY_PDF";

  private X5WebView webView;
  private ProgressBar progressBar;
  private LinearLayout llWeb;
  private LinearLayout llFail;
  private MyWebChromeClient myWebChromeClient;
  private String pageUrl;
  private String pageTitle = "";
  private boolean isShowToolbar = true;
  private boolean localFile = false;//是否加载本地文件
  private CustomToolbar toolbar;
  private JsCallObj jsCallObj;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_child);
    // A missing extra makes getStringExtra return null, so pageUrl stays null and pageTitle
    // changes from its empty default to null, while the two flags keep their defaults.
    if (getIntent() != null) {
      pageUrl = getIntent().getStringExtra(KEY_URL);
      pageTitle = getIntent().getStringExtra(KEY_TITLE);
      isShowToolbar = getIntent().getBooleanExtra(KEY_TOOLBAR, true);
      localFile = getIntent().getBooleanExtra(KEY_LOCAL_FILE, false);
    }
    initView();
  }

  @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
  protected void initView() {
    toolbar = findViewById(R.id.toolbar);
    toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {

      @Override
      public void onClickLeft() {
        // The toolbar's left button takes the same path as the system back key, so it also steps
        // back through the page history first.
        onBackPressed();
      }
    });

    if (!isShowToolbar) {
      toolbar.setVisibility(View.GONE);
    }
    llWeb = findViewById(R.id.layout_web_child);
    llFail = findViewById(R.id.layout_page_failed_banner_detail);
    FrameLayout layWebView = findViewById(R.id.child_content);
    progressBar = findViewById(R.id.web_progress);
    toolbar.setTitle(pageTitle);
    webView = new X5WebView(this, null);
    layWebView.addView(webView);

    jsCallObj = new JsCallObj(webView);

    // Pages loaded as local files run with JavaScript switched off, while remote pages keep
    // whatever settings X5WebView applies.
    if (localFile) {
      webView.getSettings().setJavaScriptEnabled(false);
    }

    // 禁止访问文件
    webView.getSettings().setAllowFileAccess(false);
    webView.getSettings().setAllowFileAccessFromFileURLs(false);
    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

    // The page reaches jsCallObj under this name, and onDestroy removes it by the same string, so
    // both must change together.
    webView.addJavascriptInterface(jsCallObj, "JSTeacherCall");

    // A full-screen custom view hides the system bars, and they come back when the view is hidden.
    myWebChromeClient = new MyWebChromeClient(this, progressBar){
      @Override
      public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
      {
        super.onShowCustomView(view, callback);
        SystemUIVisibilityUtil.hideSystemUI(WebChildActivity.this.getWindow().getDecorView());
      }
      @Override
      public void onHideCustomView()
      {
        super.onHideCustomView();
        SystemUIVisibilityUtil.showSystemUI(WebChildActivity.this.getWindow().getDecorView());
      }
    };
    webView.setWebChromeClient(myWebChromeClient);
    // Each new page start shows the web layout again, so a retry after a failure clears the
    // banner.
    webView.setWebViewClient(new MyWebViewClient(pageUrl, progressBar) {

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        llWeb.setVisibility(View.VISIBLE);
        llFail.setVisibility(View.GONE);
      }

      @Override
      public void onReceivedError(WebView webView, WebResourceRequest request,
          WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // Only a failed page hides it: a failed image or script of a loaded page does not.
        if (request.isForMainFrame()) {
          llWeb.setVisibility(View.GONE);
          llFail.setVisibility(View.VISIBLE);
        }
      }

    });
    // A back key press is handled here only while the page has history; checkUploading runs before
    // each step back, and returning false lets the activity handle the key.
    webView.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            jsCallObj.checkUploading();
            webView.goBack();
            return true;
          }
        }
        return false;
      }
    });
    // With no connection, the page is never requested; the banner and a toast appear instead, and
    // refresh can retry later.
    if (NetWorkUtil.netWorkConnection(this)) {
      webView.loadUrl(pageUrl);
    } else {
      llWeb.setVisibility(View.GONE);
      llFail.setVisibility(View.VISIBLE);
      Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Reloads the starting pageUrl rather than the current history entry, and leaves the banner
   * showing when still offline.
   */
  public void refresh(View view) {
    if (NetWorkUtil.netWorkConnection(this)) {
      llFail.setVisibility(View.GONE);
      llWeb.setVisibility(View.VISIBLE);
      webView.loadUrl(pageUrl);
    } else {
      Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onBackPressed() {
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Storage permission is checked before requestCode. If it is denied, only the array callback
    // is answered with null and cleared before returning.
    int permission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    if (permission != PackageManager.PERMISSION_GRANTED) {
      toast("您需要授权允许访问存储文件权限！");
      if (myWebChromeClient.mFilePathCallbacks != null) {
        myWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
        myWebChromeClient.mFilePathCallbacks = null;
      }
      return;
    }
    if (requestCode == MyWebChromeClient.REQUEST_FILE_PICKER) {
      if (null != myWebChromeClient.mFilePathCallback) {
        // A cancelled pick gives resultCode RESULT_CANCELED, which makes result null, so the page
        // receives null instead of a file.
        Uri result =
            (null == data || resultCode != RESULT_OK) ? null : data.getData();
        if (null != result) {
          String path = MediaUtility.getPath(getApplicationContext(), result);
          Uri uri = Uri.fromFile(new File(path));
          myWebChromeClient.mFilePathCallback.onReceiveValue(uri);
        } else {
          myWebChromeClient.mFilePathCallback.onReceiveValue(null);
        }
      }
      // The single-Uri and array callbacks are both answered; the array form gets a one-element
      // array.
      if (null != myWebChromeClient.mFilePathCallbacks) {
        Uri result =
            (null == data || resultCode != RESULT_OK) ? null : data.getData();
        if (null != result) {
          String path = MediaUtility.getPath(getApplicationContext(), result);
          Uri uri = Uri.fromFile(new File(path));
          myWebChromeClient.mFilePathCallbacks
              .onReceiveValue(new Uri[]{uri});
        } else {
          myWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
        }
      }
      // Both callbacks are cleared so a later result cannot reach a chooser that was already
      // answered.
      myWebChromeClient.mFilePathCallback = null;
      myWebChromeClient.mFilePathCallbacks = null;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // The registration is paired with onStop, so events are delivered only while the activity is
    // started.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Page activity and timers stop while the activity is in the background; onResume restarts
    // both.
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
  public void onDestroy() {
    super.onDestroy();
    // The bridge and child views are removed before destroy, after which webView must not be used
    // again.
    webView.removeJavascriptInterface("JSTeacherCall");
    webView.removeAllViews();
    webView.destroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCloseEvent(CloseEvent event) {
    // The event closes this screen only when its flag is true.
    if (event.getClose()) {
      finish();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRequestedOrientationEvent(RequestedOrientationEvent event){
    // Only the landscape and portrait values change the orientation; any other value, such as
    // SCREEN_ORIENTATION_SENSOR, is ignored.
    if (event.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else if (event.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }
}

/*
 * Handles WebView chrome events for a page inside an activity. It drives a progress bar from load
 * progress, shows JavaScript alert and confirm as native dialogs, mounts fullscreen custom views
 * such as video over the activity's decor view, and opens a system file picker. The activity is
 * held through a WeakReference, and each callback dereferences it directly, so it relies on the
 * activity still being alive. The picker's result goes back to the activity with
 * REQUEST_FILE_PICKER, and it reaches the page only through whatever passes it to
 * mFilePathCallbacks.
 */
package com.mibetia.qdt.web;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import kr.co.namee.permissiongen.PermissionGen;

public class MyWebChromeClient extends WebChromeClient {

    /**
     * ProgressBar
     */
    private ProgressBar progressBar;

    /**
     * 上下文对象
     */
    private WeakReference<Activity> activity;

    /**
     * 5.0上传多文件
     */
    public ValueCallback<Uri[]> mFilePathCallbacks;

    /**
     * 5.0下上传单文件
     */
    public ValueCallback<Uri> mFilePathCallback;

    //选择文件的请求码
    public static final int REQUEST_FILE_PICKER = 1;

    private FrameLayout fullContainer;

    private View myVideoView;

    private CustomViewCallback customViewCallback;

    public MyWebChromeClient(Activity activity, ProgressBar progressBar) {
        this.activity = new WeakReference<>(activity);
        this.progressBar = progressBar;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        Log.i("onProgressChanged", newProgress + "%");

        // At 100 the bar is hidden. Below 100 it is made visible only if it is currently
        // INVISIBLE, so a GONE bar stays gone, and then the value is set.
        if (newProgress >= 100) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (View.INVISIBLE == progressBar.getVisibility()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }

    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());

        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
        builder.setCancelable(false);
        builder.create();

        builder.show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());

        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        builder.setCancelable(false);
        builder.create();

        builder.show();
        return true;
    }


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Assumes the decor view is a FrameLayout. The custom view goes into a new full-size
        // container added on top of the decor's existing children.
        FrameLayout decor = (FrameLayout) activity.get().getWindow().getDecorView();

        fullContainer = new FrameLayout(activity.get());
        fullContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        decor.addView(fullContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        myVideoView = view;
        // Saved so onHideCustomView can tell WebView the custom view is gone.
        this.customViewCallback = callback;


    }

    @Override
    public void onHideCustomView() {
        // WebView is notified first, and then the callback is cleared so a second hide does not
        // notify again.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }


        // fullscreen video is displayed -- hide the video
        if (myVideoView == null) {
            // a video is not being displayed in fullscreen mode -- so do nothing
            return;
        }

        FrameLayout decor = (FrameLayout) activity.get().getWindow().getDecorView();
        // Removing the wrapper detaches the custom view with it.
        decor.removeView(fullContainer);
        fullContainer = null;
        myVideoView = null;
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Kept for the activity to deliver the picked Uris later. Because this returns true,
        // WebView expects the callback to be invoked, with null if the pick is cancelled, before
        // another chooser can open.
        mFilePathCallbacks = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); //"*/*"：表示全部MIME
        activity.get().startActivityForResult(
                Intent.createChooser(intent, "File Chooser"), MyWebChromeClient.REQUEST_FILE_PICKER);

        /**
         * 请求访问用户存储空间权限
         */
        PermissionGen.needPermission(activity.get(), 10002, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        });


        return true;

    }


}

package com.mibetia.qdt.utils;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.mibetia.qdt.base.BaseProgressDialog;

/**
 * 弹框工具类：全局共用一个加载框
 */
public class DialogUtils {

    private static final String DEFAULT_MSG = "加载中…";

    private static BaseProgressDialog progressDialog;
    private static Context progressContext;

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, DEFAULT_MSG);
    }

    /**
     * Shows the shared progress dialog. If it is already showing for the same context only the
     * text changes. A null context, or a finishing activity, shows nothing.
     */
    public static void showProgressDialog(Context context, String msg) {
        if (context == null) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing() && progressContext == context) {
            progressDialog.setMessage(msg);
            return;
        }
        // A dialog left over from another screen is closed first.
        dismissProgressDialog();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new BaseProgressDialog(context);
        progressContext = context;
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Closes the shared progress dialog; does nothing when none is showing.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // The window of a destroyed activity is already gone.
                e.printStackTrace();
            }
        }
        progressDialog = null;
        progressContext = null;
    }

    /**
     * An unshown dialog with title and message; callers add buttons and show it. icon 0 means no
     * icon.
     */
    public static AlertDialog createAlertDialog(Context context, String title, String msg, int icon) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .create();
        if (icon != 0) {
            dialog.setIcon(icon);
        }
        return dialog;
    }
}

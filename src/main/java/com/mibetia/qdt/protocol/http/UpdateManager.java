/*
 * Downloads an update APK over HTTP on a background thread into one fixed file, shows a percentage
 * dialog, then opens the system installer. showDownloadDialog may instead request storage
 * permission and return, leaving the url and force flag in PermissionCheckUtil for the retry;
 * installApk may likewise request install permission and return. The download thread shares the
 * cancelled flag and the dialog with the UI thread and hands its result back through
 * runOnUiThread, where success leads to installApk and failure deletes the file.
 */
package com.mibetia.qdt.protocol.http;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mibetia.qdt.utils.PermissionCheckUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并安装新版本。权限请求由 MainActivity.onRequestPermissionsResult 接着处理：
 * 1 存储权限（之后按 PermissionCheckUtil 的地址重新下载），2 安装权限（之后再调 installApk）。
 */
public class UpdateManager {

    private Activity activity;
    private String downloadUrl;
    /**
     * The same file for every instance, so any UpdateManager can install what another one
     * downloaded.
     */
    private File apkFile;
    private ProgressDialog progressDialog;
    private volatile boolean cancelled;
    /**
     * Set once the install permission was requested; a second refusal opens the system settings
     * page instead of asking again (the answer would call installApk again without end).
     */
    private boolean installAsked;

    public UpdateManager(Activity activity, String downloadUrl) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable; the cache directory
        // is used then, so apkFile is never null.
        apkFile = new File(dir != null ? dir : activity.getCacheDir(), "qdt_update.apk");
    }

    /**
     * 显示下载进度框并在后台下载；强制更新不能取消
     */
    public void showDownloadDialog(boolean force) {
        // Android 6-9 ask for storage first (request code 1). From Android 10 this target is no
        // longer granted it, and the app's own folder needs none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Kept in static fields because this method returns before downloading; the permission
            // result restarts the download from these values.
            PermissionCheckUtil.downloadUrl = downloadUrl;
            PermissionCheckUtil.isForce = force;
            ActivityCompat.requestPermissions(activity, PermissionCheckUtil.PERMISSIONS_STORAGE, 1);
            return;
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCanceledOnTouchOutside(false);
        // With force the dialog ignores back and has no cancel button, so the download ends only
        // by finishing or failing.
        progressDialog.setCancelable(!force);
        if (!force) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelled = true;
                }
            });
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                }
            });
        }
        progressDialog.show();

        // Network I/O is not allowed on the main thread, hence the separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        }).start();
    }

    /**
     * Runs on the download thread; progress and the result go back to the UI thread.
     */
    private void downloadApk() {
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setConnectTimeout(10 * 1000);
            // Each timeout is 10 s; the read timeout bounds each wait for data, not the whole
            // download.
            conn.setReadTimeout(10 * 1000);
            // -1 when the server sends no length or it exceeds an int; progress then stays at 0.
            int length = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buf = new byte[8192];
                long count = 0;
                int lastProgress = -1;
                // The cancelled flag is checked before every read, so a cancel stops after at most
                // one more 8 KB buffer.
                for (int n; !cancelled && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    count += n;
                    // Percent of bytes so far, e.g. 1,048,576 of 4,194,304 bytes gives 25. Only a
                    // change of the whole percent posts to the UI thread, so there are at most
                    // about 101 posts instead of one per buffer.
                    final int progress = length > 0 ? (int) (count * 100 / length) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress);
                            }
                        });
                    }
                }
            }
            // A cancel that arrives after the last read still counts as a failure.
            ok = !cancelled;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }

        final boolean success = ok;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A user cancel has already closed the dialog, hence the check.
                if (progressDialog.isShowing()) progressDialog.dismiss();
                if (success) {
                    installApk();
                } else {
                    // A partial or cancelled file is removed so that installApk's exists check
                    // cannot pick it up; a cancel by the user gets no toast.
                    apkFile.delete();
                    if (!cancelled) {
                        Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 打开系统安装界面；Android 8 起先要有安装未知应用的权限（请求码 2）
     */
    public void installApk() {
        // Nothing to install without a finished download.
        if (!apkFile.exists()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            if (!installAsked) {
                installAsked = true;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 2);
            } else {
                Toast.makeText(activity, "请允许安装未知应用后重新更新", Toast.LENGTH_SHORT).show();
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName())));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // App clears the StrictMode VM policy, so a file:// Uri may leave the app.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer run in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

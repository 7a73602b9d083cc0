package com.mibetia.qdt.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mibetia.qdt.utils.StringUtils;

import java.io.File;

/**
 * Common WebView settings for the app's H5 pages, and the cache shown and cleared in 我的.
 */
public class WebViewSetting {

    /**
     * Turns on JavaScript (the JS bridge), DOM storage, the web database and the HTTP cache, and
     * lets the http pages load mixed content. File access is left to each screen.
     */
    @SuppressWarnings("deprecation")
    public static void set(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    /**
     * Total size of the cache directories, e.g. "1.25MB".
     */
    public static String getCacheSize(Context context) {
        long size = 0;
        for (File dir : getCacheDirs(context)) {
            size += sizeOf(dir);
        }
        return StringUtils.getPrintSize(size);
    }

    /**
     * Deletes the contents of the cache directories. Chat history is not touched here.
     */
    public static void clearCache(Context context) {
        for (File dir : getCacheDirs(context)) {
            deleteContents(dir);
        }
    }

    /**
     * The app cache dirs (internal and external; the WebView's HTTP cache lives there too) and the
     * WebView's own data dir app_webview.
     */
    private static File[] getCacheDirs(Context context) {
        return new File[]{
                context.getCacheDir(),
                context.getExternalCacheDir(),
                new File(context.getApplicationInfo().dataDir, "app_webview")
        };
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}

package com.mibetia.qdt.utils;

import android.Manifest;

/**
 * Permission sets and the pending app update that waits for the storage permission.
 */
public class PermissionCheckUtil {

    /**
     * 读写存储权限
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Download URL of the update being installed, kept while storage permission is asked (request
     * code 1); MainActivity resumes the download from it.
     */
    public static String downloadUrl;

    /**
     * Whether that update is forced.
     */
    public static boolean isForce;
}

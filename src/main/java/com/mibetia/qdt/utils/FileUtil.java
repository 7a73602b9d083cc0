/*
 * Picks a MIME type from a file name's extension, looking first in a fixed table of document,
 * archive, image and media types, then in Android's MimeTypeMap, with the wildcard type as the
 * last resort.
 */
package com.mibetia.qdt.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件工具类
 */
public class FileUtil {

    // 课程资料常见的文件类型
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/x-rar-compressed");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("mp3", "audio/mpeg");
    }

    /**
     * MIME type from the file's extension, for opening it with another app; the wildcard type
     * when unknown.
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // No dot, or a name ending in one such as "notes.", means no extension.
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        // Locale.US keeps lowercasing the same on every device, so "Report.PDF" gives "pdf"; only
        // the part after the last dot counts, so "a.tar.gz" gives "gz".
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        String type = MIME_TYPES.get(ext);
        if (type == null) {
            // Extensions missing from the table fall back to the platform's own list.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "*/*" : type;
    }
}

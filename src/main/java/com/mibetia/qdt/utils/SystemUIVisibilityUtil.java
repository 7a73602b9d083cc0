package com.mibetia.qdt.utils;

import android.view.View;

/**
 * Full-screen mode for web video: hides and restores the status and navigation bars.
 */
public class SystemUIVisibilityUtil {

    private static final int FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    // The screen's own flags before hideSystemUI, restored by showSystemUI. Only one video is
    // full-screen at a time.
    private static int savedFlags;
    private static boolean hidden;

    /**
     * @param decorView the window's decor view
     */
    public static void hideSystemUI(View decorView) {
        if (!hidden) {
            savedFlags = decorView.getSystemUiVisibility();
            hidden = true;
        }
        decorView.setSystemUiVisibility(savedFlags | FULLSCREEN_FLAGS);
    }

    /**
     * Puts back the flags the screen had before hideSystemUI (such as a light status bar); does
     * nothing when the bars are not hidden.
     */
    public static void showSystemUI(View decorView) {
        if (hidden) {
            decorView.setSystemUiVisibility(savedFlags);
            hidden = false;
        }
    }
}

package com.mibetia.qdt.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * 状态栏设置
 */
public class StatusBarUtil {

    /**
     * @param useThemeColor  true keeps the theme's status bar colour; false makes the bar
     *                       transparent with the content laid out beneath it
     * @param lightStatusBar true draws dark status bar icons, for light page headers
     */
    public static void setStatusBar(Activity activity, boolean useThemeColor, boolean lightStatusBar) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (!useThemeColor) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}

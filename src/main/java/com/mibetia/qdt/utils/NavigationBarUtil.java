/*
 * Helpers acting on an Android Window: hiding the navigation bar through system UI visibility
 * flags, and toggling FLAG_NOT_FOCUSABLE so the soft keyboard does not appear on entry. Each
 * method works only on the window passed in and keeps no state of its own.
 */
package com.mibetia.qdt.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class NavigationBarUtil {


    /**
     * 沉浸式/全面屏
     * 隐藏虚拟键，系统栏状态变化时重新隐藏
     */
    public static void hideNavigationBar(final Window window){
        // Only the hide flag is set at first. The listener then reapplies the full fullscreen flag
        // set on every visibility change, so a bar brought back by a touch is hidden again. From
        // API 19 immersive sticky is used, and below it low profile.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            int flag = 0;
            if (Build.VERSION.SDK_INT >= 19) {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }else {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            window.getDecorView().setSystemUiVisibility(flag);
        });
    }

    /**
     * 隐藏虚拟键锁
     */
    public static void hide(Window window) {
        if (Build.VERSION.SDK_INT < 19){
            // lower api
            window.getDecorView().setSystemUiVisibility(8);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 进入应用不弹出键盘
     */
    public static void focusNotAle(Window window) {
        //EditText失去焦点
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Undoes focusNotAle by clearing FLAG_NOT_FOCUSABLE, so the window can take focus and text
     * fields can raise the keyboard again.
     */
    public static void clearFocusNotAle(Window window){
        //允许EditText获得焦点
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}

package com.mibetia.qdt.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 隐藏软键盘
 */
public class SoftKeyboardUtil {

    /**
     * Hides the keyboard shown for any of the views. With a null list, the focused view of the
     * Activity behind context is used instead.
     */
    public static void hideSoftKeyboard(Context context, List<View> views) {
        if (context == null) {
            return;
        }
        if (views == null) {
            if (context instanceof Activity) {
                hideSoftKeyboard((Activity) context);
            }
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Hides the keyboard of the activity's focused view, or of its window when nothing has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

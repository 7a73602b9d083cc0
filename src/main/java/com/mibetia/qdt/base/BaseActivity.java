/*
 * Serves as the base for the app's activities. On creation it registers itself in App's activity
 * list, styles the status bar and sets the screen orientation; on destruction it unregisters,
 * which lets App.exit and closeMainActivity finish the screens that are still open. Subclasses
 * share one static Volley queue and a Prefs instance.
 */
package com.mibetia.qdt.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.http.RequestManager;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.utils.StatusBarUtil;

import java.lang.ref.WeakReference;

/**
 * BaseActivity基类
 */

public class BaseActivity extends AppCompatActivity {

    private static WeakReference<BaseActivity> activityWeakReference;
    /**
     * Static, so it is set up when the class is first used; this relies on App.onCreate having
     * already stored the instance that getCtx returns.
     */
    protected static RequestQueue queue = RequestManager.getInstance(App.getCtx()).getQueue();
    protected Prefs prefs = Prefs.getPrefs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getCtx().addActivity(this);
        activityWeakReference = new WeakReference<BaseActivity>(this);
        StatusBarUtil.setStatusBar(this, true, true);
        // isTabletDevice counts large and xlarge screen size classes as tablets.
        if (App.getCtx().isTabletDevice(this)) {
            // 平板根据传感器自动旋转屏幕
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // 设置为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getCtx().removeActivity(this);
        activityWeakReference.clear();
    }

    //弹出短提示
    public void toast(String msg) {
        // Uses the application context rather than this activity.
        Toast.makeText(App.getCtx(), msg, Toast.LENGTH_SHORT).show();
    }

    // 状态栏背景颜色，子类可以通过重写此方法来设置状态栏颜色。
    protected int getStatusBarColor() {
        return R.color.dlg_windowBackground;
    }
}

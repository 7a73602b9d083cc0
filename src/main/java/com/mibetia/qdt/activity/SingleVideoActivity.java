/*
 * Shows one video from the launching intent in a player inside a full-size window, which closes on
 * a touch outside it or through close. onCreate stores the url and title extras and inflates the
 * layout. It then puts one player view into the container through initData and sizes the window
 * through refreshAttributes, which runs again on each configuration change. The player library
 * gets first say on back presses, and all videos are released whenever the activity pauses.
 */
package com.mibetia.qdt.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayer;

import com.mibetia.qdt.R;
import com.mibetia.qdt.utils.DensityUtil;
import com.mibetia.qdt.view.CustomJZVideoPlayerStandard;

public class SingleVideoActivity extends Activity {

    private int width;
    private int height;
    private LinearLayout llContainer;
    private String videoUrl = "";
    private String videoTitle = "";
    public static final String KEY_VIDEO_URL = "KEY_VIDEO_URL";
    public static final String KEY_VIDEO_TITLE = "KEY_VIDEO_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去系统顶部title
        setFinishOnTouchOutside(true);
        if (null != getIntent()) {
            // A missing extra yields null, which replaces the empty-string default.
            videoUrl = getIntent().getStringExtra(KEY_VIDEO_URL);
            videoTitle = getIntent().getStringExtra(KEY_VIDEO_TITLE);
        }
        setContentView(R.layout.activity_question_video);
        llContainer = findViewById(R.id.video_container);
        initData();
        refreshAttributes();
    }

    @Override
    public void onBackPressed() {
        // When the player library consumes the back press, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here stops playback as soon as the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    private void initData() {
        // Clearing first keeps the container at exactly one player even if this runs again.
        llContainer.removeAllViews();
        View v = createItemView(videoUrl, videoTitle);
        llContainer.addView(v);
    }

    private void refreshViewSize() {

        try {
            // Starts at index 1, so the first child keeps its own size, and any later child
            // becomes a square half the shorter display side: 1080 by 1920 gives 540 by 540.
            for (int i = 1; i < llContainer.getChildCount(); i++) {
                View view = llContainer.getChildAt(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (Math.min(width, height) * 0.5), (int) (Math.min(width, height) * 0.5));
                view.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private View createItemView(String videoUrl, String videoTitle) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_videoview, null);
        CustomJZVideoPlayerStandard videoPlayer = view.findViewById(R.id.item_videoplayer);
        //embed
        videoPlayer.setUp(videoUrl, 0, videoTitle);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshAttributes();
    }

    /**
     * 刷新屏幕方向
     */
    private void refreshAttributes() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        // Read after the window update so that refreshViewSize works from the current display
        // size.
        width = DensityUtil.getDisplayWidth(this);
        height = DensityUtil.getDisplayHeight(this);
        refreshViewSize();
    }

    public void close(View view) {
        finish();
    }
}

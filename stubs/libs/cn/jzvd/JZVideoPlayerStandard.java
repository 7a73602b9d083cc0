// Stand-in for the JiaoZi standard player (cn.jzvd.JZVideoPlayerStandard): a thumbnail, a title and
// a start button over JZVideoPlayer's video; the button plays, pauses and resumes.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class JZVideoPlayerStandard extends JZVideoPlayer {

    public ImageView thumbImageView;
    public TextView titleTextView;
    public ImageView startButton;

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        titleTextView.setPadding(pad, pad, pad, pad);
        addView(titleTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this stub a tap in the normal state starts playback straight away. The
                // library's start button first checks that a URL is set and may warn about a
                // network that is not Wi-Fi.
                if (currentState == CURRENT_STATE_NORMAL) {
                    startVideo();
                } else if (currentState == CURRENT_STATE_PLAYING) {
                    pause();
                } else if (currentState == CURRENT_STATE_PAUSE) {
                    resume();
                }
            }
        });
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        titleTextView.setText(objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
    }

    @Override
    protected void onStateChanged() {
        boolean normal = currentState == CURRENT_STATE_NORMAL;
        thumbImageView.setVisibility(normal ? View.VISIBLE : View.GONE);
        titleTextView.setVisibility(normal || currentState == CURRENT_STATE_PAUSE ? View.VISIBLE : View.GONE);
        startButton.setVisibility(currentState == CURRENT_STATE_PREPARING ? View.GONE : View.VISIBLE);
        startButton.setImageResource(currentState == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}

package com.mibetia.qdt.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetia.qdt.R;

/**
 * Title bar of the app's screens: a back button on the left, the centred title (toolbar_title)
 * and the message entry on the right (me_msg_ll with me_message and the hidden badge
 * me_message_toast), which screens find by id and show or hide themselves.
 */
public class CustomToolbar extends RelativeLayout {

    private TextView tvTitle;
    private OnToolbarClickListener listener;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_custom_toolbar, this, true);
        // White like the other page headers, unless the layout sets a background.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        tvTitle = findViewById(R.id.toolbar_title);
        findViewById(R.id.toolbar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickLeft();
                }
            }
        });
    }

    /**
     * null shows no title.
     */
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setOnToolbarClickListener(OnToolbarClickListener listener) {
        this.listener = listener;
    }

    public interface OnToolbarClickListener {
        /**
         * 点击左侧返回
         */
        void onClickLeft();
    }
}

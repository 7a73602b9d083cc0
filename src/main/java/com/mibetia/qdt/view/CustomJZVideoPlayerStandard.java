package com.mibetia.qdt.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The app's video player view, declared in layouts; it plays as JZVideoPlayerStandard does.
 */
public class CustomJZVideoPlayerStandard extends JZVideoPlayerStandard {

    public CustomJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public CustomJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

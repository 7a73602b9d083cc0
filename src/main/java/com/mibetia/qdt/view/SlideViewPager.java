package com.mibetia.qdt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * @Description: 能够设置是否左右滑动Viewpager
 */
public class SlideViewPager extends ViewPager {
    private boolean slidable = true;

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideViewPager(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When not slidable every touch is consumed without paging.
        if (!slidable)
            return true;
        else
            return super.onTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so children see touches first and paging runs only on events they
        // leave unhandled.
        return false;
    }

    /**
     * @param slidable true 可以左右滑动  false 不能滑动
     */
    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }
}

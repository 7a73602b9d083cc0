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
        // When not slidable it never intercepts, so children keep every touch. When slidable the
        // pager takes a horizontal drag from its children as usual.
        if (!slidable)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }

    /**
     * @param slidable true 可以左右滑动  false 不能滑动
     */
    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }
}

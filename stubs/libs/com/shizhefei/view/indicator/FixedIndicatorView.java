// Stand-in for ViewPagerIndicator's FixedIndicatorView (com.shizhefei.view.indicator): a row of tab
// views, one per page, sharing the width equally. Tapping a tab selects its page; the selected tab
// is marked selected, styled by the transition listener and underlined by the ColorBar.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * Builds one tab per adapter page, marks the current tab selected and passes it to the transition
 * listener, and draws the ColorBar under the current tab. Unlike ViewPagerIndicator's
 * FixedIndicatorView, this stub follows no page-scroll offset, so the bar jumps between tabs
 * instead of sliding, and the transition listener gets only selected or not, with no colour blend
 * in between.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    private final Paint barPaint = new Paint();
    private ColorBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private OnItemSelectListener itemSelectListener;
    private int current;
    /** Set by ScrollIndicatorView: tabs keep their own width and only share any width left over. */
    boolean wrapTabs;

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener listener) {
        transitionListener = listener;
        updateTabs();
    }

    @Override
    public void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter, OnItemSelectListener listener) {
        itemSelectListener = listener;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getViewForTab(i, null, this);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(position);
                    }
                }
            });
            addView(tab, new LayoutParams(wrapTabs ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    @Override
    public void setCurrentItem(int position) {
        current = position;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == current);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i == current);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(current);
        if (scrollBar != null && tab != null) {
            barPaint.setColor(scrollBar.getColor());
            canvas.drawRect(tab.getLeft(), getHeight() - scrollBar.getHeight(), tab.getRight(), getHeight(), barPaint);
        }
    }
}

// Stand-in for ViewPagerIndicator's ScrollIndicatorView (com.shizhefei.view.indicator): the tab row
// of FixedIndicatorView inside a HorizontalScrollView. Tabs keep their own width (sharing the width
// when they fit) and the row scrolls to bring the selected tab into view.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final FixedIndicatorView tabRow;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabRow = new FixedIndicatorView(context, null);
        tabRow.wrapTabs = true;
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        addView(tabRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setScrollBar(ColorBar scrollBar) {
        tabRow.setScrollBar(scrollBar);
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener listener) {
        tabRow.setOnTransitionListener(listener);
    }

    @Override
    public void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter, OnItemSelectListener listener) {
        tabRow.setAdapter(adapter, listener);
    }

    @Override
    public void setCurrentItem(final int position) {
        tabRow.setCurrentItem(position);
        // After layout, so the tab's position is known.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabRow.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }
}

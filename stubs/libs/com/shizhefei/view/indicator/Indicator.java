// Stand-in for ViewPagerIndicator's Indicator (com.shizhefei.view.indicator): what IndicatorViewPager
// needs of a tab strip. FixedIndicatorView and ScrollIndicatorView implement it.
package com.shizhefei.view.indicator;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public interface Indicator {

    void setScrollBar(ColorBar scrollBar);

    void setOnTransitionListener(OnTransitionTextListener listener);

    /** Lays out one tab view per page of the adapter; tapping tab i passes i to the listener. */
    void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter, OnItemSelectListener listener);

    /** Marks the tab at position as the selected one. */
    void setCurrentItem(int position);

    interface OnItemSelectListener {
        void onItemSelected(int position);
    }
}

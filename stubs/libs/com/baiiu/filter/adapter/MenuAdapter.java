// Stand-in for the DropDownMenu filter library's MenuAdapter (com.baiiu.filter.adapter): the titles
// of a DropDownMenu and the view each menu drops down.
package com.baiiu.filter.adapter;

import android.view.View;
import android.widget.FrameLayout;

public interface MenuAdapter {

    int getMenuCount();

    String getMenuTitle(int position);

    /** Space in pixels kept free below the dropped-down view. */
    int getBottomMargin(int position);

    /** The view dropped down for menu position; parentContainer is where it will be shown. */
    View getView(int position, FrameLayout parentContainer);
}

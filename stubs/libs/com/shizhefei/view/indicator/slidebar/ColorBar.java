// Stand-in for ViewPagerIndicator's ColorBar (com.shizhefei.view.indicator.slidebar): the colour
// and height of the bar that the indicator views draw under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

public class ColorBar {

    private final int color;
    /** Bar height in pixels. */
    private final int height;

    public ColorBar(Context context, int color, int height) {
        this.color = color;
        this.height = height;
    }

    public int getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }
}

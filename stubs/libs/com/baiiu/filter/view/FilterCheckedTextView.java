// Stand-in for the DropDownMenu filter library's FilterCheckedTextView (com.baiiu.filter.view): a
// CheckedTextView row of a filter list whose text turns blue when it is the checked row.
package com.baiiu.filter.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CheckedTextView;

public class FilterCheckedTextView extends CheckedTextView {

    public FilterCheckedTextView(Context context) {
        super(context);
        setTextSize(14);
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[0]},
                new int[]{0xFF34BBFC, 0xFF525252}));
    }
}

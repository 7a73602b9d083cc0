// Stand-in for the DropDownMenu filter library (com.baiiu.filter): a row of menu titles over the
// content declared inside it in XML (the child with id mFilterContentView). Tapping a title drops
// that menu's view from the MenuAdapter over the content, above a dimmed mask that closes it.
package com.baiiu.filter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baiiu.filter.adapter.MenuAdapter;
import com.baiiu.filter.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu extends LinearLayout {

    private final LinearLayout titleRow;
    private final FrameLayout body;
    private final View mask;
    private final FrameLayout popup;
    /** The menu shown, or -1. */
    private int showing = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleRow = new LinearLayout(context);
        titleRow.setBackgroundColor(0xFFFFFFFF);
        body = new FrameLayout(context);
        mask = new View(context);
        mask.setBackgroundColor(0x88000000);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        popup = new FrameLayout(context);
        mask.setVisibility(GONE);
        popup.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children from XML become the content under the menu, below the mask and popup.
        List<View> content = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            content.add(getChildAt(i));
        }
        removeAllViews();
        for (View view : content) {
            body.addView(view);
        }
        body.addView(mask, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        body.addView(popup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(titleRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** One title and one drop-down view per menu of the adapter, replacing any earlier ones. */
    public void setMenuAdapter(MenuAdapter adapter) {
        close();
        titleRow.removeAllViews();
        popup.removeAllViews();
        int padding = UIUtil.dp(getContext(), 12);
        for (int i = 0; i < adapter.getMenuCount(); i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(adapter.getMenuTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setSingleLine();
            title.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                    new int[]{0xFF34BBFC, 0xFF333333}));
            title.setPadding(0, padding, 0, padding);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showing == position) {
                        close();
                    } else {
                        show(position);
                    }
                }
            });
            titleRow.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            View view = adapter.getView(i, popup);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = adapter.getBottomMargin(i);
            view.setVisibility(GONE);
            popup.addView(view, params);
        }
    }

    /**
     * The stub shows the view and the mask at once, and close hides them at once. The library
     * animates the view dropping in and the mask fading in.
     */
    private void show(int position) {
        showing = position;
        for (int i = 0; i < popup.getChildCount(); i++) {
            popup.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
            titleRow.getChildAt(i).setSelected(i == position);
        }
        mask.setVisibility(VISIBLE);
        popup.setVisibility(VISIBLE);
    }

    public void setPositionIndicatorText(int position, String text) {
        ((TextView) titleRow.getChildAt(position)).setText(text);
    }

    /** Hides the dropped-down view, if any. */
    public void close() {
        showing = -1;
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            titleRow.getChildAt(i).setSelected(false);
        }
        mask.setVisibility(GONE);
        popup.setVisibility(GONE);
    }
}

// Stand-in for the GoodView library (com.wx.goodview): floats a short text such as "+1" up from a
// view in a PopupWindow, fading it out, and dismisses the popup when the animation ends.
package com.wx.goodview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class GoodView extends PopupWindow {

    private static final long DURATION = 800;

    private final TextView textView;
    /** How far the text rises, in pixels. */
    private final int distance;

    public GoodView(Context context) {
        super(context);
        distance = (int) (60 * context.getResources().getDisplayMetrics().density);
        FrameLayout layout = new FrameLayout(context);
        textView = new TextView(context);
        textView.setTextColor(Color.RED);
        textView.setTextSize(18);
        layout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
        setBackgroundDrawable(null);
        setTouchable(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /** Shows the text just above the view, then lets it rise and fade. */
    public void show(View view) {
        if (isShowing()) {
            dismiss();
        }
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight() + distance;
        setWidth(width);
        setHeight(height);
        showAsDropDown(view, (view.getWidth() - width) / 2, -view.getHeight() - height);
        textView.setTranslationY(0);
        textView.setAlpha(1f);
        textView.animate().translationY(-distance).alpha(0f).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
    }
}

/*
 * A vertical LinearLayout tab that finds its title TextView and line view by id once inflation
 * finishes, and forwards text, color and visibility calls to them. Both fields are set only in
 * onFinishInflate, so every other method needs the view to have been inflated from XML with those
 * children.
 */
package com.mibetia.qdt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetia.qdt.R;

public class TabItem extends LinearLayout {
    private TextView title;
    private View line;

    public TabItem(Context context) {
        this(context, null);
    }

    public TabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.title = findViewById(R.id.tab_title);
        this.line = findViewById(R.id.tab_line);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitleColor(int color) {
        // Takes a color resource id and resolves it against this view's context.
        title.setTextColor(ContextCompat.getColor(getContext(),color));
    }

    public void setLineVisibility(int visibility) {
        line.setVisibility(visibility);
    }

    public TextView getTitleTextView() {
        return title;
    }

    public View getLine() {
        return line;
    }
}

/*
 * Turns this LinearLayout into a settings-style row by inflating item_personal into itself and
 * then applying the personalItemLayout XML attributes to its icon, title, right-hand text and
 * arrow. The one- and two-argument constructors both delegate to the three-argument one, so the
 * child views are always looked up before any attribute is read. After construction, only the
 * right-hand text can be read or replaced.
 */
package com.mibetia.qdt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.utils.StringUtils;

public class PersonalItemLayout extends LinearLayout {
    private ImageView leftImg;
    private LinearLayout linearLayout;
    private TextView leftText;
    private TextView rightText;
    private ImageView rightExpand;

    public PersonalItemLayout(Context context) {
        this(context, null);
    }

    public PersonalItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated children directly to this view, which is
        // why the findViewById calls below search this view's own hierarchy.
        LayoutInflater.from(context).inflate(R.layout.item_personal, this);
        linearLayout = findViewById(R.id.item_personal_ll);
        leftImg = findViewById(R.id.item_personal_icon);
        leftText = findViewById(R.id.item_personal_title);
        rightText = findViewById(R.id.item_personal_content);
        rightExpand = findViewById(R.id.item_personal_expand);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.personalItemLayout);
        if (array != null) {
            // A null or empty attribute leaves whatever title the inflated layout already holds,
            // and the same holds for the right-hand text below.
            String title = array.getString(R.styleable.personalItemLayout_leftText);
            if (!StringUtils.isNullOrEmpty(title)) {
                leftText.setText(title);
            }
            // A resource id of 0 means the attribute was not set, so the layout's own icon stays.
            int leftRes = array.getResourceId(R.styleable.personalItemLayout_leftIcon, 0);
            if (leftRes != 0) {
                leftImg.setImageResource(leftRes);
            }
            String content = array.getString(R.styleable.personalItemLayout_rightText);
            if (!StringUtils.isNullOrEmpty(content)) {
                rightText.setText(content);
            }
            // The arrow shows unless showArrow is explicitly false, and INVISIBLE keeps its space
            // in the row instead of collapsing it as GONE would.
            boolean showArrow = array.getBoolean(R.styleable.personalItemLayout_showArrow, true);
            if (!showArrow) {
                rightExpand.setVisibility(INVISIBLE);
            }
            array.recycle();
        }
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText.setText(rightText);
    }
}

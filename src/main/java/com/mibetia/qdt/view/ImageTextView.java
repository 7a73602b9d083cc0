/*
 * Text view that can show a drawable resource to the left of its text, with the gap between them
 * given in dp.
 */
package com.mibetia.qdt.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.mibetia.qdt.utils.DensityUtil;

/**
 * 左侧带图标的文字
 */
public class ImageTextView extends AppCompatTextView {

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts the drawable res left of the text at its own size, paddingDp dp from the text.
     */
    public void setDrawableLeft(Context context, int res, int paddingDp) {
        Drawable drawable = ContextCompat.getDrawable(context, res);
        // Intrinsic bounds size the drawable from its own width and height; the top, right and
        // bottom drawables are cleared.
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Compound drawable padding is in pixels, so the dp value is converted through DensityUtil
        // first.
        setCompoundDrawablePadding(DensityUtil.dip2px(context, paddingDp));
    }
}

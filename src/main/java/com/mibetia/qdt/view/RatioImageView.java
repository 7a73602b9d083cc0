/*
 * An ImageView that can force its height from its measured width and a width-to-height ratio, and
 * that darkens its drawable while it is pressed. The ratio is read from XML only by the
 * two-argument constructor, or it can be set through setRatio.
 */
package com.mibetia.qdt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mibetia.qdt.R;

/**
 * description:可以设置高宽比例的ImageView
 */
public class RatioImageView extends ImageView {

    /**
     * Zero leaves measurement to the normal layout parameters.
     */
    private float mRatio = 0;// =0表示使用xml设置的宽高 ratio表示宽度 / 高度

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // The other constructors leave the ratio at 0, so for them only setRatio turns ratio
        // sizing on.
        mRatio = typedArray.getFloat(R.styleable.RatioImageView_ratio, 0);
        typedArray.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The new value is applied on the next measure pass.
     */
    public void setRatio(float ratio) {
        this.mRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 300 with a ratio of 1.5 gives an exact height of 200, and the
        // fractional part of the division is truncated.
        if (mRatio != 0) {
            // 高度 = 宽度 / 比例
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / mRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    // mutate() gives this view its own drawable state, so the gray multiply filter
                    // does not tint other users of the same resource.
                    drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel also clears the filter, so a gesture taken over by a parent does not leave
            // the image darkened.
            case MotionEvent.ACTION_CANCEL:
                drawable = getDrawable();
                if (drawable != null) {
                    drawable.mutate().clearColorFilter();
                }
                break;

        }
        // Delegates to ImageView, so the tint never changes whether the event is consumed.
        return super.onTouchEvent(event);
    }
}

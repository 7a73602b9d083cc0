package com.mibetia.qdt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mibetia.qdt.R;
import com.mibetia.qdt.utils.DensityUtil;
import com.mibetia.qdt.utils.PreviewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：最多九张，三列（四张时两列），一张时放大显示。
 * Each image's tag and transitionName is PreviewUtils.getNameByPosition(itemPosition, index), the
 * names the preview's shared element transition and its return remap look for.
 */
public class NineGradeImageLayout extends ViewGroup {

    private static final int MAX_COUNT = 9;

    private ArrayList<String> urlList = new ArrayList<>();
    private OnItemPictureClickListener listener;
    /** Row of the list this grid shows; 0 when it stands alone (the detail screen). */
    private int itemPosition = 0;
    private int gap;

    public NineGradeImageLayout(Context context) {
        this(context, null);
    }

    public NineGradeImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = DensityUtil.dip2px(context, 4);
    }

    /**
     * At most the first nine URLs are shown; null shows nothing.
     */
    public void setUrlList(List<String> urls) {
        urlList = new ArrayList<>();
        if (urls != null) {
            urlList.addAll(urls.subList(0, Math.min(urls.size(), MAX_COUNT)));
        }
        removeAllViews();
        for (int i = 0; i < urlList.size(); i++) {
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(v -> {
                // Read at click time, so a listener set after the URLs still gets the clicks.
                if (listener != null) {
                    listener.onItemPictureClick(itemPosition, index, (String) v.getTag(), urlList, v);
                }
            });
            addView(imageView);
            Glide.with(this).load(urlList.get(i)).error(R.drawable.ic_error).into(imageView);
        }
        updateNames();
    }

    /**
     * The list row this grid belongs to; it is part of every image's transition name.
     */
    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
        updateNames();
    }

    public void setListener(OnItemPictureClickListener listener) {
        this.listener = listener;
    }

    private void updateNames() {
        for (int i = 0; i < getChildCount(); i++) {
            String name = PreviewUtils.getNameByPosition(itemPosition, i);
            getChildAt(i).setTag(name);
            getChildAt(i).setTransitionName(name);
        }
    }

    private int getColumns() {
        int count = getChildCount();
        return count == 1 ? 1 : (count == 4 ? 2 : 3);
    }

    /** Side of one square image: a third of the width, or two thirds for a single image. */
    private int getCellSize(int width) {
        int cell = (width - getPaddingLeft() - getPaddingRight() - gap * 2) / 3;
        return getChildCount() == 1 ? cell * 2 + gap : cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int cell = getCellSize(width);
        int rows = (count + getColumns() - 1) / getColumns();
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, getPaddingTop() + getPaddingBottom() + rows * cell + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = getCellSize(r - l);
        int columns = getColumns();
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int top = getPaddingTop() + (i / columns) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface OnItemPictureClickListener {
        /**
         * @param itemPosition list row of the grid
         * @param imagePosition index of the tapped image
         * @param name         the image's transition name
         * @param urls         all URLs of the grid (an ArrayList)
         * @param sharedElement the tapped ImageView
         */
        void onItemPictureClick(int itemPosition, int imagePosition, String name, List<String> urls, View sharedElement);
    }
}

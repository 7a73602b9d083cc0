package com.mibetia.qdt.activity;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.utils.PreviewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片预览：从点击的那张开始左右翻页。
 * Every way out (back, tapping the image) returns START_IAMGE_POSITION, CURRENT_IAMGE_POSITION and
 * CURRENT_ITEM_POSITION, which the feed and the detail screen read without a null check to move
 * the return transition onto the image shown last.
 */
public class ImagePreviewActivity extends BaseActivity {

    private ViewPager viewPager;
    private ArrayList<String> imageList;
    private int startItemPosition;
    private int startImagePosition;
    /** Set when leaving, so the shared element is remapped to the current page only then. */
    private boolean isReturning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        imageList = getIntent().getStringArrayListExtra("imageList");
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        // The keys, "IAMGE" included, are the ones the callers write.
        startItemPosition = getIntent().getIntExtra("START_ITEM_POSITION", 0);
        startImagePosition = getIntent().getIntExtra("START_IAMGE_POSITION", 0);

        // The enter transition waits until the first image has loaded (or failed).
        postponeEnterTransition();
        setEnterSharedElementCallback(mCallback);

        viewPager = findViewById(R.id.preview_viewpager);
        viewPager.setAdapter(new PreviewAdapter());
        viewPager.setCurrentItem(startImagePosition);
        if (imageList.isEmpty()) {
            startPostponedEnterTransition();
        }
    }

    private final SharedElementCallback mCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (isReturning) {
                // The caller looks for the same name, so the page shown now flies back to its grid
                // image.
                String name = PreviewUtils.getNameByPosition(startItemPosition, viewPager.getCurrentItem());
                View current = viewPager.findViewWithTag(name);
                names.clear();
                sharedElements.clear();
                if (current != null) {
                    names.add(name);
                    sharedElements.put(name, current);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        isReturning = true;
        Intent data = new Intent();
        data.putExtra("START_IAMGE_POSITION", startImagePosition);
        data.putExtra("CURRENT_IAMGE_POSITION", viewPager.getCurrentItem());
        // Paging stays inside one post, so the item is the one the preview was opened from.
        data.putExtra("CURRENT_ITEM_POSITION", startItemPosition);
        setResult(RESULT_OK, data);
        finishAfterTransition();
    }

    /**
     * One ImageView per image, named like the grid image it came from.
     */
    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(ImagePreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String name = PreviewUtils.getNameByPosition(startItemPosition, position);
            imageView.setTag(name);
            imageView.setTransitionName(name);
            imageView.setOnClickListener(v -> finishWithResult());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(ImagePreviewActivity.this)
                    .load(imageList.get(position))
                    .error(R.drawable.ic_error)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            onImageDone(position);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            onImageDone(position);
                            return false;
                        }
                    })
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private void onImageDone(int position) {
            // The page shown first (the start index, clamped by the pager) ends the wait.
            if (position == viewPager.getCurrentItem()) {
                startPostponedEnterTransition();
            }
        }
    }
}

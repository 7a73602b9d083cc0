// Stand-in for previewlibrary's preview screen: pages through the images from the chosen index,
// shows "n/total" and loads each image through ZoomMediaLoader's loader. Views are built in code.
package com.previewlibrary;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the image list, start index and options from the intent, clamps the index to the list,
 * pages through one PhotoFragment per image and keeps the "n/total" label in step with the page.
 * Each PhotoFragment hands its URL to the loader set in ZoomMediaLoader, choosing displayGifImage
 * for a ".gif" ending, and hides its spinner when the loader reports back. Unlike previewlibrary's
 * preview screen, this stub plays no enter or exit animation from the thumbnail bounds, ignores
 * the video URL, and shows each image in a plain ImageView with no pinch zoom. The label appears
 * for any indicator type, but only when there are two or more images.
 */
public class GPreviewActivity extends FragmentActivity {

    static final String KEY_DATA = "imagePaths";
    static final String KEY_INDEX = "position";
    static final String KEY_SINGLE = "isSingleFling";
    static final String KEY_TYPE = "type";

    private List<IThumbViewInfo> data;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ArrayList<IThumbViewInfo> list = getIntent().getParcelableArrayListExtra(KEY_DATA);
        data = list != null ? list : new ArrayList<IThumbViewInfo>();
        int index = Math.max(0, Math.min(getIntent().getIntExtra(KEY_INDEX, 0), data.size() - 1));
        if (getIntent().getBooleanExtra(KEY_SINGLE, false) && !data.isEmpty()) {
            data = Collections.singletonList(data.get(index));
            index = 0;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        // The fragment adapter needs the pager to have an id.
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public Fragment getItem(int position) {
                return PhotoFragment.newInstance(data.get(position));
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(indicator, lp);
        boolean showNumber = getIntent().hasExtra(KEY_TYPE) && data.size() > 1;
        indicator.setVisibility(showNumber ? View.VISIBLE : View.GONE);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        pager.setCurrentItem(index, false);
        showIndex(index);
        setContentView(root);
    }

    private void showIndex(int position) {
        indicator.setText((position + 1) + "/" + data.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.clearMemory(getApplicationContext());
        }
    }

    /** One page: the image with a spinner until the loader reports; a tap closes the preview. */
    public static class PhotoFragment extends Fragment {

        static PhotoFragment newInstance(IThumbViewInfo info) {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putParcelable(KEY_DATA, info);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout layout = new FrameLayout(inflater.getContext());
            final ImageView imageView = new ImageView(inflater.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final ProgressBar progress = new ProgressBar(inflater.getContext());
            layout.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requireActivity().finish();
                }
            });

            IThumbViewInfo info = requireArguments().getParcelable(KEY_DATA);
            IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
            String url = info != null ? info.getUrl() : null;
            if (loader == null || url == null) {
                progress.setVisibility(View.GONE);
                return layout;
            }
            MySimpleTarget target = new MySimpleTarget() {
                @Override
                public void onResourceReady() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    progress.setVisibility(View.GONE);
                    if (errorDrawable != null) {
                        imageView.setImageDrawable(errorDrawable);
                    }
                }
            };
            if (url.toLowerCase().endsWith(".gif")) {
                loader.displayGifImage(this, url, imageView, target);
            } else {
                loader.displayImage(this, url, imageView, target);
            }
            return layout;
        }

        @Override
        public void onStop() {
            super.onStop();
            IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
            if (loader != null) {
                loader.onStop(this);
            }
        }
    }
}

/*
 * Builds the home screen: a toolbar title, a banner pager sized to the screen and a grid of menu
 * tiles. onCreateView only looks up the views; onViewCreated sizes the banner, sets up the
 * indicator bar and the menu, then requests the banner list. A successful reply builds the
 * IndicatorViewPager with a BannerAdapter. Tapping a menu tile opens the activity at that tile's
 * index, and tapping a banner opens its link in WebChildActivity. When the orientation changes,
 * only tablets resize the banner.
 */
package com.mibetia.qdt.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.GroupingUpActivity;
import com.mibetia.qdt.activity.PreparingLessonsActivity;
import com.mibetia.qdt.activity.PrivateLettersActivity;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.base.BaseFragment;
import com.mibetia.qdt.protocol.RequestUrl;
import com.mibetia.qdt.protocol.bean.BannerListResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DensityUtil;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.web.WebChildActivity;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.List;

/**
 * 首页：横幅（BANNER_LIST）和菜单（备课资源、成长天地、私信）
 */
public class HomeFragment extends BaseFragment {
    private TextView tvTitle;
    private FrameLayout flBanner;
    private ViewPager vpBanner;
    private FixedIndicatorView bannerIndicator;
    private RecyclerView recyclerView;
    /**
     * titles, ids and activities are parallel arrays; entry i of each makes one menu tile.
     */
    private static final String[] titles = new String[]{"备课资源", "成长天地", "私信"};
    private static final Integer[] ids = new Integer[]{R.drawable.ic_home_bkzy, R.drawable.ic_home_czty, R.drawable.ic_home_sx};
    private static final Class<?>[] activities = new Class<?>[]{PreparingLessonsActivity.class, GroupingUpActivity.class, PrivateLettersActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the inflater ignores the root's layout_ attributes.
        View view = inflater.inflate(R.layout.fragment_home, null);
        tvTitle = view.findViewById(R.id.toolbar_title);
        flBanner = view.findViewById(R.id.home_banner_fl);
        vpBanner = view.findViewById(R.id.home_banner_vp);
        bannerIndicator = view.findViewById(R.id.home_banner_indicator);
        recyclerView = view.findViewById(R.id.home_menu_rv);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText("首页");
        // Sized once here for the current orientation; onConfigurationChanged only handles later
        // changes.
        setBannerSize(getResources().getConfiguration().orientation);
        // The indicator bar is white and 3dp thick, converted to pixels for this screen.
        bannerIndicator.setScrollBar(new ColorBar(getContext(), Color.WHITE, DensityUtil.dip2px(getContext(), 3)));

        recyclerView.setAdapter(new MenuAdapter());
        // Four columns hold the three tiles, so the last column of the single row stays empty.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        getBannerList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 与学情分析相同：只有平板旋转时重设横幅大小
        if (flBanner != null && App.getCtx().isTabletDevice(getContext())) {
            setBannerSize(newConfig.orientation);
        }
    }

    /**
     * 竖屏高度为屏宽的 37%，横屏固定 200dp
     */
    private void setBannerSize(int orientation) {
        // Example: in portrait on a 1080 px wide screen, height is (int)(1080 × 0.37) = (int)399.6
        // = 399 px; in landscape it is 200dp converted to pixels, whatever the width.
        int width = DensityUtil.getDisplayWidth(getContext());
        int height = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? DensityUtil.dip2px(getContext(), 200) : (int) (width * 0.37);
        flBanner.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    /**
     * 获取首页横幅
     */
    private void getBannerList() {
        // prefs and queue come from BaseFragment; the base URL is read each time the banners are
        // requested.
        String url = prefs.getServerUrl() + RequestUrl.BANNER_LIST;
        GsonRequest<BannerListResp> req = new GsonRequest<>(Request.Method.GET, url, BannerListResp.class,
                new Response.Listener<BannerListResp>() {
                    @Override
                    public void onResponse(BannerListResp response) {
                        // The answer may come after the screen is gone.
                        if (!isAdded()) return;
                        // Only code 0 with a non-null result counts as success; an empty list
                        // gives a pager with no pages. Each success wraps the same indicator and
                        // pager views in a new IndicatorViewPager.
                        if (response.getCode() == 0 && response.getResult() != null) {
                            IndicatorViewPager indicatorViewPager = new IndicatorViewPager(bannerIndicator, vpBanner);
                            indicatorViewPager.setAdapter(new BannerAdapter(response.getResult()));
                        } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                            // A failing code with no message shows nothing, and the banner stays
                            // empty.
                            toast(response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and parse errors are dropped: no toast and no retry, so the banner area
            // stays blank.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(req);
    }

    /**
     * 菜单：点击打开对应页面
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {

        @Override
        public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analysis_menu, parent, false);
            return new MenuHolder(view);
        }

        @Override
        public void onBindViewHolder(final MenuHolder holder, int position) {
            // The position indexes the three parallel arrays, so their lengths must match.
            holder.icon.setImageResource(ids[position]);
            holder.title.setText(titles[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the tile the user tapped
                    // even if the holder was rebound.
                    startActivity(new Intent(getActivity(), activities[holder.getAdapterPosition()]));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from titles alone; ids or activities with fewer entries would throw
            // on bind or on click.
            return titles.length;
        }

        class MenuHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView title;

            MenuHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.item_home_icon);
                title = itemView.findViewById(R.id.item_home_title);
            }
        }
    }

    /**
     * 横幅：每页一张图片（Glide），点击打开其链接；指示条的页签是空白占位
     */
    private class BannerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

        private List<BannerListResp.ResultBean> data;

        BannerAdapter(List<BannerListResp.ResultBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // The tabs are blank views; only the ColorBar under them marks which page is shown.
            return convertView == null ? new View(container.getContext()) : convertView;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            final BannerListResp.ResultBean banner = data.get(position);
            // A new ImageView is made for every call; convertView is never reused.
            ImageView pageImage = new ImageView(container.getContext());
            pageImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pageImage.setContentDescription(banner.getTitle());
            // Glide is tied to the fragment, so the load is cancelled along with the fragment's
            // lifecycle; a null or failed URL leaves the page empty.
            Glide.with(HomeFragment.this).load(banner.getImgUrl()).into(pageImage);
            pageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A banner with a null or empty link does nothing when tapped.
                    if (StringUtils.isNullOrEmpty(banner.getLinkUrl())) return;
                    Intent intent = new Intent(getActivity(), WebChildActivity.class);
                    intent.putExtra(WebChildActivity.KEY_URL, banner.getLinkUrl());
                    intent.putExtra(WebChildActivity.KEY_TITLE, banner.getTitle());
                    startActivity(intent);
                }
            });
            return pageImage;
        }
    }
}

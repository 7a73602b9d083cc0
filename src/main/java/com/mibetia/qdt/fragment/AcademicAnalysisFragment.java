/*
 * Shows a learning-analysis screen: a banner image sized to the screen orientation above a
 * four-column grid of menu entries, each of which opens a web page. Parallel static arrays of
 * titles, icon resources and relative routes are combined into menu items and handed to an inner
 * RecyclerView adapter. A tap on a cell reports its position back to the fragment, which appends
 * that item's route to the base web URL and starts WebChildActivity. The view fields are filled in
 * onCreateView, so they stay null until the view exists.
 */
package com.mibetia.qdt.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.base.BaseFragment;
import com.mibetia.qdt.utils.DensityUtil;
import com.mibetia.qdt.utils.ImageUtil;
import com.mibetia.qdt.web.WebChildActivity;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;

public class AcademicAnalysisFragment extends BaseFragment{
    private TextView tvTitle;
    private ImageView imgBanner;
    private RecyclerView recyclerView;
    /**
     * Titles, urls and ids are parallel arrays read by the same index in getAnalysisMenu, so an
     * entry added to one must be added to all three at the same position; titles.length drives the
     * loop, so a shorter urls or ids throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] titles =new String[]{"作业分析","考试分析","视频分析","个人分析","暑假作业","寒假模拟"};
    /**
     * Each route is relative and is appended to the base web URL on click; the first three differ
     * only in the tabActive query value, 0 to 2.
     */
    private static final String[] urls =new String[]{"/#/main/score-analysis?tabActive=0","/#/main/score-analysis?tabActive=1",
            "/#/main/score-analysis?tabActive=2","/#/main/student-analysis","/#/main/summer-homework-reports?type=1","/#/main/summer-homework-reports?type=2"};
    private static final Integer[] ids =new Integer[]{R.drawable.ic_zyfx,R.drawable.ic_ksfx,R.drawable.ic_spfx,R.drawable.ic_grfx,R.drawable.ic_sjzy,R.drawable.ic_hjmn};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_academic_analysis,null);
        tvTitle = view.findViewById(R.id.toolbar_title);
        imgBanner = view.findViewById(R.id.home_analysis_banner_img);
        recyclerView = view.findViewById(R.id.home_analysis_menu_rv);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText("学情分析");
        // Portrait banner height is 37% of the display width, cut to an int: a 1080 px wide
        // display gives 1080 * 0.37 = 399.6, so 399 px. Landscape uses a fixed 200 dp converted to
        // pixels instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            imgBanner.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getDisplayWidth(this.getContext()), (int) (DensityUtil.getDisplayWidth(this.getContext()) * 0.37)));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imgBanner.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getDisplayWidth(this.getContext()), DensityUtil.dip2px(this.getContext(), 200)));
        }
        // The header bitmap is decoded here once per view creation, and again on each tablet
        // rotation.
        imgBanner.setImageBitmap(ImageUtil.readBitMap(getContext(),R.drawable.ic_analysis_head));

        final Context ctx = getContext();
        List<AnalysisMenuItem> data = getAnalysisMenu();
        final MyAdapter adapter = new MyAdapter(ctx,data);
        recyclerView.setAdapter(adapter);
        // With four columns, the six menu items fill one full row of four and a second row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
        // 传递接口过去，让外面知道这个事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 条转到web 化
                Intent intent = new Intent(AcademicAnalysisFragment.this.getActivity(), WebChildActivity.class);
                // The clicked item is looked up in the adapter's own list by the position the
                // adapter reports. Its route is joined to the base URL with no separator added, so
                // each route carries its own leading slash.
                intent.putExtra("KEY_URL", prefs.getBaseWebUrl() + adapter.data.get(position).getWebUrl());
                intent.putExtra("KEY_TOOLBAR", false);
                startActivity(intent);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes can arrive before onCreateView has assigned the banner, so the
        // method stops while it is still null.
        if(imgBanner==null)return;
        // Only tablets resize the banner on rotation; on other devices the size set in
        // onViewCreated stays as it is.
        if (App.getCtx().isTabletDevice(getContext())) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                imgBanner.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getDisplayWidth(this.getContext()), (int) (DensityUtil.getDisplayWidth(this.getContext()) * 0.37)));
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imgBanner.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getDisplayWidth(this.getContext()), DensityUtil.dip2px(this.getContext(), 200)));
            }
            imgBanner.setImageBitmap(ImageUtil.readBitMap(getContext(),R.drawable.ic_analysis_head));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 获取所有初始化信息
     */
    public List<AnalysisMenuItem> getAnalysisMenu() {
        // Builds a fresh list on each call, one item per title in array order, so the grid order
        // matches the order of the arrays.
        List<AnalysisMenuItem> menuItems = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            AnalysisMenuItem menuItem = new AnalysisMenuItem();
            menuItem.setImgId(ids[i]);
            menuItem.setTitle(titles[i]);
            menuItem.setWebUrl(urls[i]);
            menuItems.add(menuItem);
        }
        return menuItems;
    }

    /**
     * Plain holder for one grid cell: display title, drawable resource id and relative web route.
     */
    private class AnalysisMenuItem{
        private String title;
        private int imgId;
        private String webUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getImgId() {
            return imgId;
        }

        public void setImgId(int imgId) {
            this.imgId = imgId;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }
    }

    /**
     * RecyclerView adapter for the menu grid; it keeps the passed list by reference and forwards
     * cell clicks to the listener set through setOnItemClickListener.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        /**
         * The constructor overwrites this, so the empty default list is replaced by the caller's
         * list.
         */
        private List<AnalysisMenuItem> data = new ArrayList<>();

        public MyAdapter(Context context, List<AnalysisMenuItem> data) {
            this.context = context;
            this.data = data;
        }

        // 当需要创建viewHolder的时候，就会用到这个方法，会根据viewType的不同
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analysis_menu,null,false);
            return new MenuHolder(view);
        }

        /**
         * 当一个view 绑定到holder时调用这个方法
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // 得到当前位置的数据实体
            final AnalysisMenuItem item = data.get(position);
            final MenuHolder menuHolder = (MenuHolder) holder;


            // A null entry leaves the holder without a new icon, title or click listener.
            if (item != null) {
                menuHolder.icon.setImageResource(item.getImgId());
                menuHolder.title.setText(item.getTitle());
                menuHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    // The position is read from the holder when the click happens, not captured
                    // from the bind call, so it follows the holder's current layout position; a
                    // listener must already be set, since it is called without a null check.
                    @Override
                    public void onClick(View v) {

                        // 得到当前item中得数据在集合中得位置
                        int layoutPosition = holder.getLayoutPosition();

                        // 需要将当前点击得条目得位置传递出去
                        mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * 复写的一个方法
         *
         * @param position 当前的位置
         * @return 返回的是当前点的数据类型
         */
        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every position its own view type, so a holder created
            // for one position is reused only for that same position.
            return position;
        }

        /**
         * Caches the icon and title views, looked up once when the cell is inflated.
         */
        class MenuHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView title;

            public MenuHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.item_home_icon);
                title = itemView.findViewById(R.id.item_home_title);
            }
        }

        /**
         * Set from onViewCreated right after the adapter is attached to the RecyclerView.
         */
        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

    }

    /**
     * Callback from the grid adapter to the fragment; the adapter's click listener calls
     * onItemClick, and the fragment leaves onItemLongClick empty.
     */
    public interface OnItemClickListener {
        // 点击事件的回调
        void onItemClick(View view, int position);

        // 长按点击事件的回调
        void onItemLongClick(View view, int position);
    }

    /**
     * Pager adapter whose pages are full-size, center-cropped ImageViews that Glide loads from the
     * string at each position, with blank views as tabs.
     */
    private class MyIndicatorViewPagerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {
        private Context context;

        private List<String> data = new ArrayList<>();

        public MyIndicatorViewPagerAdapter(Context context, List<String> data) {
            this.context = context;
            this.data = data;
        }

        public int getCount() {
            return data.size();
        }

        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tabs reuse the given view or create an empty View, so the indicator shows no tab
            // content.
            convertView = convertView == null? new View(container.getContext()): convertView;
            return convertView;
        }

        public View getViewForPage(int position, View convertView, ViewGroup container) {
            // A page ImageView is created only when none is recycled; a reused one just has its
            // scale type set again and a new image loaded.
            if (convertView == null) {
                convertView = new ImageView(AcademicAnalysisFragment.this.getContext());
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }
            ImageView pageImage = (ImageView) convertView;
            pageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);  //设置显示图片居中并满屏显示
            Glide.with(context).load(data.get(position)).into(pageImage);
            return convertView;
        }

        @Override
        public int getItemPosition(Object object) {
            //这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED，
            // 表示数据没变化不用更新.notifyDataChange的时候重新调用getViewForPage
            return PagerAdapter.POSITION_NONE;
        }
    }
}

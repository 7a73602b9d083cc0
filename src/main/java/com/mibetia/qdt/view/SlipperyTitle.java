/*
 * A horizontally scrolling strip of tabs kept in step with a ViewPager: setViewPager registers a
 * page listener and then builds one inflated tab per adapter page, a tab click moves the pager,
 * and each page selection restyles the tabs and scrolls the strip. Each tab's look comes from
 * docImgsBeanList at the same index, whose labels make a page plain, "反思" or "个性化", and that type
 * picks its text color and border drawable. Tab colors are read when the tabs are built, so the
 * list should be set before setViewPager or initTab. initTab and refreshSlipperyPosition read the
 * pager field, so they need setViewPager to have run first.
 */
package com.mibetia.qdt.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.bean.PrepareLessonsListResp;
import com.mibetia.qdt.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SlipperyTitle extends HorizontalScrollView {
    private ViewPager pager;
    private LinearLayout tabsContainer;
    private int tabCount;
    /**
     * Last selected page. setItemSelected compares it with the new index to pick a scroll
     * direction, and it is updated only after that call.
     */
    private int currentPosition = 0;
    private OnSlipperyTitleSelectedListener listener;
    /**
     * 滑动位置
     */
    private int curX = 0;
    /**
     * Tab的宽
     */
    private int tabWidth = 0;
    /**
     * Tab views in page order, so index i here is page i.
     */
    private List<TabItem> titleViews;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts empty, so every page is type 0 (plain) until a list is set.
     */
    private List<PrepareLessonsListResp.ResultBean.ListBean.DocImgsBean> docImgsBeanList = new ArrayList<>();

    /**
     * One shared params object used for every tab: width wraps content and height fills the strip.
     */
    private LinearLayout.LayoutParams defaultTabLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

    /**
     * 页卡的改变事件
     */
    public interface OnSlipperyTitleSelectedListener {
        /**
         * 表示滑动到了第几页
         *
         * @param position
         */
        public void onPageSelected(int position);
    }

    public SlipperyTitle(Context context) {
        this(context, null);
    }

    public SlipperyTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlipperyTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        tabsContainer = new LinearLayout(context);
        titleViews = new ArrayList<>();
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The container is the scroll view's only child, which is what HorizontalScrollView
        // allows.
        addView(tabsContainer);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The adapter must already be on the pager, because initTab reads its count and titles.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Restyling runs before currentPosition changes, so setItemSelected still sees the
                // previous page when it picks a scroll direction.
                setItemSelected(position);
                currentPosition = position;
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }
        });
        initTab();


    }


    /**
     * 集合页面标题
     */
    public List<PrepareLessonsListResp.ResultBean.ListBean.DocImgsBean> getDocImgsBeanList() {
        return docImgsBeanList;
    }

    /**
     * 设置集合页面标题
     *
     * @param docImgsBeanList list
     */
    public void setDocImgsBeanList(List<PrepareLessonsListResp.ResultBean.ListBean
            .DocImgsBean> docImgsBeanList) {
        this.docImgsBeanList = docImgsBeanList;
    }

    /**
     * 初始化标题
     */
    public void initTab() {
        // Both the views and the list are cleared, so a repeat call rebuilds the tabs rather than
        // appending to them.
        tabsContainer.removeAllViews();
        titleViews.clear();
        tabCount = pager.getAdapter().getCount();
        // A failure on one page, such as a null title, stops adding the rest. Tabs already added
        // remain, and tabCount then counts only them.
        try {
            for (int i = 0; i < tabCount; i++) {
                addTab(i, pager.getAdapter().getPageTitle(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            tabCount = titleViews.size();
        }
    }

    /**
     * Inflates the tab layout with this view as parent for layout params only, without attaching
     * it, and expects a TabItem with id tab_item inside it.
     */
    private void addTab(final int position, String title) {
        ViewGroup tabView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.view_tab, this, false);
        TabItem tabItem = tabView.findViewById(R.id.tab_item);
        tabItem.setTitle(title);
        tabItem.getTitleTextView().setSingleLine();
        tabItem.getTitleTextView().setFocusable(true);
        tabItem.getTitleTextView().setTextColor(ContextCompat.getColor(getContext(),
                getTextColorByPosition(position)));
        titleViews.add(tabItem);
        // Tabs are added in order from 0, so position always equals the current child count.
        tabsContainer.addView(tabView, position, defaultTabLayoutParams);

        //设置Tab宽度
        tabWidth = tabItem.getLayoutParams().width;

        tabView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A click only moves the pager; the pager's onPageSelected then does the restyling
                // and notifies the listener.
                pager.setCurrentItem(position);
            }
        });
    }

    /**
     * 设置item选中
     *
     * @param index
     */
    public void setItemSelected(int index) {
        // An index out of range skips the restyling, but the scroll logic below still runs.
        if (tabCount > index && index > -1) {
            // First pass resets every tab to the gray border and its type's text color.
            for (int i = 0; i < tabCount; i++) {
                titleViews.get(i).getTitleTextView().setBackgroundResource(R.drawable.bg_line_gray_no);
                titleViews.get(i).getTitleTextView().setTextColor(ContextCompat.getColor(getContext(),
                        getTextColorByPosition(i)));
            }
            for (int i = 0; i < tabCount; i++) {
                // Only the selected tab changes: a plain tab gets a solid blue background with
                // white text, and any other type keeps its colored text and gets its colored
                // border.
                if (index == i) {
                    if (getTextTypeByPosition(index) == 0) {
                        titleViews.get(index).getTitleTextView().setBackgroundColor(ContextCompat.getColor(getContext(),
                                R.color.bg_blue));
                        titleViews.get(index).getTitleTextView().setTextColor(ContextCompat.getColor(getContext(),
                                R.color.white));
                    } else {
                        titleViews.get(index).getTitleTextView().setBackgroundResource(getTextBackgroundByPosition(index));
                    }
                }
            }
        }


        // Moving left aims one tab before the index and moving right aims at the index. With
        // tabWidth 200, going from 5 to 3 gives 200 * 2 = 400, and going from 3 to 4 gives 800.
        // The same index keeps the old curX.
        if (currentPosition > index) {
            //向左滑动
            curX = tabWidth * (index - 1);
        } else if (currentPosition < index) {
            //向右滑动
            curX = tabWidth * index;
        }

        // If the target tab's right edge fits on screen, the strip scrolls back to the start. On a
        // 1080 px screen, curX 800 gives 1000 < 1080, so curX becomes 0.
        if (curX + tabWidth < DensityUtil.getDisplayWidth(getContext())) {
            curX = 0;
        }

        // Runs 100 ms later on the main looper and reads curX when it runs, so a second call
        // within that time changes the target of the first runnable too.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(curX, 0);
            }
        }, 100);
    }

    /**
     * 刷新item的的字颜色和背景色
     *
     * @param index
     */
    public void refreshItemViewStatusByPosition(int index) {
        // Only the upper bound is checked, so the index must be non-negative. This applies the
        // unselected style: type color and type border.
        if (tabCount > index) {
            titleViews.get(index).getTitleTextView().setTextColor(ContextCompat.getColor(getContext(),
                    getTextColorByPosition(index)));
            titleViews.get(index).getTitleTextView().setBackgroundResource(getTextBackgroundByPosition(index));
        }
    }


    /**
     * 返回标签状态
     *
     * @param index
     * @return 0.正常  1.反思   2.个性化
     */
    private int getTextTypeByPosition(int index) {
        int textType = 0;
        if (getDocImgsBeanList().size() > index) {
            PrepareLessonsListResp.ResultBean.ListBean.DocImgsBean docImgsBean = getDocImgsBeanList().get(index);
            if (docImgsBean != null && docImgsBean.getLabels() != null && docImgsBean.getLabels().size() != 0) {
                // "个性化" outranks "反思" when both labels are present. A missing entry, a null bean,
                // or null or empty labels give 0.
                if (docImgsBean.getLabels().contains("个性化")) {
                    textType = 2;
                } else if (docImgsBean.getLabels().contains("反思")) {
                    textType = 1;
                } else {
                    textType = 0;
                }
            }
        }


        return textType;
    }

    /**
     * 根据位置设置标签字颜色
     *
     * @param index
     * @return
     */
    private int getTextColorByPosition(int index) {
        // Returns a color resource id, not a color value; callers resolve it with
        // ContextCompat.getColor.
        int textColor;

        int textType = getTextTypeByPosition(index);
        switch (textType) {
            case 1:
                textColor = R.color.orange;
                break;
            case 2:
                textColor = R.color.blue;
                break;
            case 0:
            default:
                textColor = R.color.tv_52;
                break;
        }

        return textColor;
    }

    /**
     * 根据位置设置标签框颜色
     *
     * @param index
     * @return
     */
    private int getTextBackgroundByPosition(int index) {
        // Returns a drawable resource id, which callers pass to setBackgroundResource.
        int textBackgroundColor;
        int textType = getTextTypeByPosition(index);
        switch (textType) {
            case 1:
                textBackgroundColor = R.drawable.bg_line_orange_no;
                break;
            case 2:
                textBackgroundColor = R.drawable.bg_line_blue_no;
                break;
            case 0:
            default:
                textBackgroundColor = R.drawable.bg_line_gray_no;
                break;
        }

        return textBackgroundColor;
    }

    /**
     * 刷新标题栏位置信号
     *
     * @param position
     */
    public void refreshSlipperyPosition(int position) {
        // Bounds come from the adapter count, not tabCount. The pager change then goes through
        // onPageSelected like a tab click.
        if (position > -1 && position < pager.getAdapter().getCount()) {
            pager.setCurrentItem(position);
        }
    }

    public void setOnSlipperyTitleSelectedListener(OnSlipperyTitleSelectedListener listener) {
        this.listener = listener;
    }
}

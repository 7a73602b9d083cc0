/*
 * Shows a message centre: a toolbar whose left button closes the screen, and four message
 * fragments paged by a ViewPager under a fixed tab indicator. initView builds the fragment list in
 * tab order and hands it to MessagePageAdapter. The adapter supplies both the page for each
 * position and a tab view labelled with that fragment's title.
 */
package com.mibetia.qdt.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.fragment.BaseTitleFragment;
import com.mibetia.qdt.fragment.message.MsgAllFragment;
import com.mibetia.qdt.fragment.message.MsgClassFragment;
import com.mibetia.qdt.fragment.message.MsgPrivateFragment;
import com.mibetia.qdt.fragment.message.MsgSystemFragment;
import com.mibetia.qdt.view.CustomToolbar;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    /**
     * Used only for the indicator's sliding bar. Tab text colours come from colour resources
     * instead.
     */
    public static final int TV_BLUE = 0xFF34BBFC;

    private CustomToolbar toolbar;
    private FixedIndicatorView indicator;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("消息中心");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
           @Override
            public void onClickLeft() {
                finish();
            }
        });

        indicator = findViewById(R.id.msg_tab_indicator);
        viewPager = findViewById(R.id.msg_viewpager);

        // colorBar代表滚动的指示器
        indicator.setScrollBar(new ColorBar(this, TV_BLUE, 5));

        // Tab text fades between these two colours while swiping. Both states use size 14, so the
        // text changes colour but never size.
        int selectedColor = ContextCompat.getColor(this, R.color.tv_blue);
        int deSelectedColor = ContextCompat.getColor(this, R.color.tv_85);

        indicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(selectedColor, deSelectedColor).setSize(14, 14));

        // With four pages, a limit of 4 keeps every page alive off screen once created, so
        // switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(4);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        List<BaseTitleFragment> list = new ArrayList<>();
        MsgAllFragment allFragment = new MsgAllFragment();
        MsgClassFragment classFragment = new MsgClassFragment();
        MsgPrivateFragment privateFragment = new MsgPrivateFragment();
        MsgSystemFragment systemFragment = new MsgSystemFragment();
        // List order is the tab order: all, private, class, system. Private comes before class
        // even though class is constructed first.
        list.add(allFragment); list.add(privateFragment);
        list.add(classFragment); list.add(systemFragment);
        indicatorViewPager.setAdapter(new MessagePageAdapter(getSupportFragmentManager(), this, list));
    }

    /**
     * Pages and tab labels come from the same list, so the tab at position n always shows the
     * title of fragment n.
     */
    private class MessagePageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private List<BaseTitleFragment> fragmentList = new ArrayList<>();
        private Context context;

        public MessagePageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public MessagePageAdapter(FragmentManager fragmentManager,
                                  Context context,
                                  List<BaseTitleFragment> fragmentList) {
            super(fragmentManager);

            this.context = context;
            this.fragmentList = fragmentList;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused when given. The item_msg_tab layout's root must be a
            // TextView for the cast below to succeed.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_tab, container, false);
            }

            TextView textView = (TextView) convertView;
            textView.setText(getFragmentForPage(position).getTitle());
            return convertView;
        }

        @Override
        public BaseTitleFragment getFragmentForPage(int position) {
            return fragmentList.get(position);
        }

        /**
         * The count is fixed at 4 rather than taken from the list size, so the list passed in must
         * hold at least four fragments.
         */
        @Override
        public int getCount() {
            return 4;
        }
    }
}

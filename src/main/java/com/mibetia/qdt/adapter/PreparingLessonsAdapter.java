/*
 * Gives an IndicatorViewPager one text tab and one fragment page per index, with titles.get(i)
 * labelling fragments.get(i). The count comes from the fragments list, so the titles list must be
 * at least as long, or getViewForTab throws an index error.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mibetia.qdt.R;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

/**
 * Tabs and pages of the lesson resource screen. Titles and fragments are paired by index.
 */
public class PreparingLessonsAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    private Context context;
    private List<String> titles;
    private List<Fragment> fragments;

    public PreparingLessonsAdapter(FragmentManager fragmentManager, Context context,
                                   List<String> titles, List<Fragment> fragments) {
        super(fragmentManager);
        this.context = context;
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // The tab must be a TextView for the indicator's OnTransitionTextListener.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_tab, container, false);
        }
        // The cast needs the root of item_msg_tab to be a TextView; a reused convertView is only
        // given the new title.
        TextView textView = (TextView) convertView;
        textView.setText(titles.get(position));
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        return fragments.get(position);
    }
}

/*
 * Shows lesson resources in three swipeable tabs (personal, school and public) under a toolbar
 * whose left action closes the screen. IndicatorViewPager ties the scrolling tab strip to the
 * ViewPager. The tab titles and the fragments go, in matching order, to PreparingLessonsAdapter.
 */
package com.mibetia.qdt.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.PreparingLessonsAdapter;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.fragment.lessons.PersonalLessonsFragment;
import com.mibetia.qdt.fragment.lessons.PublicLessonsFragment;
import com.mibetia.qdt.fragment.lessons.SchoolLessonsFragment;
import com.mibetia.qdt.view.CustomToolbar;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreparingLessonsActivity extends BaseActivity {
    private ViewPager viewPager;
    private ScrollIndicatorView scrollIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preparing_lessons);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("备课资源");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        viewPager = findViewById(R.id.pl_viewPager);
        scrollIndicatorView = findViewById(R.id.pl_indicator);
        // With three pages, a limit of 2 keeps every page within reach of the current one, so all
        // three fragments stay alive once created and switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        // Tab text moves between the two colors and the two sizes as pages scroll; the color bar
        // under the tabs is 4 units thick.
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(0xFF34BBFC, 0xFF525252).setSize(16.5f, 15));
        scrollIndicatorView.setScrollBar(new ColorBar(this, 0xFF4CC1F9, 4));
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);


        // Titles are paired with fragments by index, so this order must match the order in which
        // the fragments are added below.
        String[] arr = new String[]{"个人资源", "校本资源", "公共资源"};
        List<Fragment> fragments = new ArrayList<>();
        PersonalLessonsFragment personalLessonsFragment = new PersonalLessonsFragment();
        SchoolLessonsFragment schoolLessonsFragment = new SchoolLessonsFragment();
        PublicLessonsFragment publicLessonsFragment = new PublicLessonsFragment();
        fragments.add(personalLessonsFragment);
        fragments.add(schoolLessonsFragment);
        fragments.add(publicLessonsFragment);
        PreparingLessonsAdapter adapter = new PreparingLessonsAdapter(getSupportFragmentManager(), this, Arrays.asList(arr), fragments);
        indicatorViewPager.setAdapter(adapter);
    }
}

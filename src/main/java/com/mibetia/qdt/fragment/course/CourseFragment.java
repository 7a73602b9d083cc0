/*
 * Shows the course screen: a tab strip over a pager of course pages, a date picker and a date
 * spinner. The page list is rebuilt from the course server on every resume and on a main-thread
 * PublishEvent with code 0. Each rebuild clears and refills the shared fragments list, binds a new
 * adapter and refills the spinner from the first page's times. Changing page records
 * checkedPosition and refills the spinner from that page. Picking a spinner item passes the chosen
 * time, or an empty string for the placeholder, to the page at checkedPosition.
 */
package com.mibetia.qdt.fragment.course;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.SimpleSpinnerTextAdapter;
import com.mibetia.qdt.base.BaseFragment;
import com.mibetia.qdt.fragment.BaseCourseFragment;
import com.mibetia.qdt.protocol.bean.CoursePublishList;
import com.mibetia.qdt.protocol.bean.StringResultResp;
import com.mibetia.qdt.protocol.event.PublishEvent;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CustomToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Network access relies on prefs, queue and toast from BaseFragment. The view fields are assigned
 * in onCreateView, so listeners and requests only work after the view exists.
 */
public class CourseFragment extends BaseFragment {
    private TextView tvTime;
    private TextView tvSearch;
    /**
     * Passed as the colour to the ColorBar under the selected tab, with a height of 5.
     */
    public static final int TV_BLUE = -13321220;
    private Spinner timeSpinner;
    /**
     * Spinner rows: the TIME_TITLE placeholder at index 0, then the current page's distinct time
     * values. It is only changed in place and followed by notifyDataSetChanged, never reassigned.
     */
    private List<String> timeList = new ArrayList<>();
    private SimpleSpinnerTextAdapter timeSpinnerAdapter;
    private LinearLayout llSearch;

    private ScrollIndicatorView indicator;
    private ViewPager viewPager;
    /**
     * Index of the page the spinner feeds. Every read checks it against fragments.size(), because
     * a reload can empty the list while the index is stale.
     */
    private int checkedPosition;

    /**
     * Pages in display order. MyPageAdapter is given this same list object, so clearing it here
     * also empties the adapter's pages.
     */
    private List<BaseCourseFragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just while the view exists, so
        // onPublishEvent can arrive even when no view is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, null);
        indicator = view.findViewById(R.id.tab_indicator);
        viewPager = view.findViewById(R.id.viewpager);
        tvTime = view.findViewById(R.id.course_search_time);
        tvSearch = view.findViewById(R.id.course_search_tv);
        llSearch = view.findViewById(R.id.course_search_ll);
        timeSpinner = view.findViewById(R.id.course_time_sp);
        CustomToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("课程");
        return view;
    }

    /**
     * Both the spinner's first row and the marker tested in onItemSelected. A selected row equal
     * to this text is sent to the page as an empty string.
     */
    private static final String TIME_TITLE = "请选择日期";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        indicator.setScrollBar(new ColorBar(getContext(), TV_BLUE, 5));
        int selectColor = ContextCompat.getColor(getContext(), R.color.tv_blue);
        int unSelectColor = ContextCompat.getColor(getContext(), R.color.tv_85);
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(14, 14));
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(getContext());
                dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String y = year + "";
                        // The numeric addition happens before the string concatenation. DatePicker
                        // months start at 0, so January arrives as 0 and becomes "1".
                        String m = month + 1 + "";
                        String d = dayOfMonth + "";
                        // Each of the month and day strings goes through StringUtils.appendString
                        // before the parts are joined with hyphens into year-month-day order.
                        String date = y + "-" + StringUtils.appendString(m) + "-" + StringUtils.appendString(d);
                        tvTime.setText(date);
                    }
                });
                dialog.show();
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tvTime.setText("选择查询日期");
                // Stored so the spinner listener knows which page should receive the selected
                // time.
                checkedPosition = position;
                // Skipped when a reload has cleared the list and the pager reports a position with
                // no page behind it.
                if (fragments.size() > checkedPosition) {
                    //刷新时间spinner
                    if (position == 0) {
                        // Only index 0 can hold the not-published page, because getPublishList
                        // adds it before any classroom page. The instanceof test tells the two
                        // page types apart there.
                        if (fragments.get(0) instanceof CourseNotPublishFragment) {
                            CourseNotPublishFragment cnpf = (CourseNotPublishFragment) fragments.get(0);
                            timeList.clear();
                            timeList.add(TIME_TITLE);
                            timeList.addAll(getTimeSpinnerList(cnpf.getTimeList()));
                            timeSpinnerAdapter.notifyDataSetChanged();
                            timeSpinner.setSelection(0);
                        } else {
                            // Any page that is not the not-published one is a CourseChildFragment,
                            // so this cast matches what getPublishList adds.
                            CourseChildFragment fg = (CourseChildFragment) fragments.get(checkedPosition);
                            timeList.clear();
                            timeList.add(TIME_TITLE);
                            timeList.addAll(getTimeSpinnerList(fg.getTimeList()));
                            timeSpinnerAdapter.notifyDataSetChanged();
                            timeSpinner.setSelection(0);
                        }
                    } else {
                        CourseChildFragment fg = (CourseChildFragment) fragments.get(checkedPosition);
                        timeList.clear();
                        timeList.add(TIME_TITLE);
                        timeList.addAll(getTimeSpinnerList(fg.getTimeList()));
                        timeSpinnerAdapter.notifyDataSetChanged();
                        timeSpinner.setSelection(0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //时间spinner
        timeSpinnerAdapter = new SimpleSpinnerTextAdapter(getContext(), timeList);
        // The adapter is set here, before any page or reload exists. Later refills therefore only
        // change timeList and notify the adapter.
        timeSpinner.setAdapter(timeSpinnerAdapter);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The row is read back from the adapter, so index 0 yields the TIME_TITLE
                // placeholder.
                String selectedTime = (String) parent.getAdapter().getItem(position);
                if (TIME_TITLE.equals(selectedTime)) {
                    selectedTime = "";
                }
                //把选中的时间交给当前页
                if (fragments.size() > checkedPosition) {
                    // The page at checkedPosition filters by this value. An empty string means no
                    // date is chosen.
                    fragments.get(checkedPosition).onDatePickerDialogSetChangeListener(selectedTime);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen rebuilds all pages from the server.
        getPublishList();
    }

    private void getPublishList() {
        // The access token goes in the query string; the params map is never attached to the
        // request.
        String url = prefs.getCourseUrl() + "/course/publish/param/list";
        url += "?access_token=" + prefs.getAccessToken();
        Map<String, String> params = new HashMap<>();
        // The progress dialog is dismissed in both the success and the error listener, so a failed
        // request does not leave it open.
        DialogUtils.showProgressDialog(getContext());
        queue.add(new GsonRequest<>(Request.Method.GET, url, StringResultResp.class, new Response.Listener<StringResultResp>() {
            @Override
            public void onResponse(StringResultResp response) {
                DialogUtils.dismissProgressDialog();
                // A code other than 200 changes nothing: the old pages stay and no message is
                // shown.
                if (response.getCode() == 200) {
                    fragments.clear();
                    // The bound pager adapter holds this list, so it is told at once that its
                    // pages are gone, even when no new adapter replaces it below.
                    if (viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
                    checkedPosition = 0;
                    if (!StringUtils.isNullOrEmpty(response.getResult())) {
                        Gson gson = new Gson();
                        List<CoursePublishList.ResultBean> publishList = gson.fromJson(response.getResult(), new TypeToken<List<CoursePublishList.ResultBean>>() {
                        }.getType());
                        // Entries are told apart by key. If a key appears twice, the later entry
                        // wins because each match overwrites the earlier one.
                        if (publishList.size() > 0) {
                            CoursePublishList.ResultBean classroomEntry = null;
                            CoursePublishList.ResultBean notPublishEntry = null;
                            for (CoursePublishList.ResultBean resultBean : publishList) {
                                if ("classroomId".equals(resultBean.getKey())) {
                                    classroomEntry = resultBean;//课程列表
                                }
                                if ("notPublish".equals(resultBean.getKey())) {
                                    notPublishEntry = resultBean;//未发布列表
                                }
                            }

                            // The not-published page, if present, is always added first, so it
                            // sits at index 0. For example, a notPublish entry plus a classroom
                            // list of three items gives four pages, with the not-published page at
                            // index 0.
                            if (notPublishEntry != null) {
                                CoursePublishList.ResultBean.ValueBean cbv = notPublishEntry.getValue();
                                if (cbv != null) {
                                    String label = cbv.getLabel();
                                    List<CoursePublishList.ResultBean.ValueBean.ListBean> lb = cbv.getList();
                                    CourseNotPublishFragment child = new CourseNotPublishFragment();
                                    child.initChildData(label, lb);
                                    fragments.add(child);
                                }
                            }
                            if (classroomEntry != null) {
                                List<CoursePublishList.ResultBean.ValueBean.ListBean> value = classroomEntry.getValue().getList();
                                // One CourseChildFragment is created per item in the classroom
                                // list, in server order. Each one gets the item's value, its key
                                // and its own nested list.
                                for (CoursePublishList.ResultBean.ValueBean.ListBean valueBean : value) {
                                    CourseChildFragment child = new CourseChildFragment();
                                    List<CoursePublishList.ResultBean.ValueBean.ListBean> list = valueBean.getList();
                                    child.initChildData(valueBean.getValue(), valueBean.getKey(), list);
                                    fragments.add(child);
                                }
                            }

                            if (fragments.size() > 0) {
                                // A new IndicatorViewPager binds the tab strip to the pager on
                                // each successful load. The child fragment manager is used because
                                // the pages live inside this fragment.
                                IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
                                indicatorViewPager.setAdapter(new MyPageAdapter(getChildFragmentManager(), getContext(), fragments));
                                timeList.clear();
                                timeList.add(TIME_TITLE);
                                // The spinner is filled from page 0 because checkedPosition was
                                // reset to 0 above.
                                timeList.addAll(getTimeSpinnerList(fragments.get(0).getTimeList()));
                                timeSpinnerAdapter.notifyDataSetChanged();
                                // The new pages load without a date, so the spinner shows the
                                // placeholder rather than a date picked before the reload.
                                timeSpinner.setSelection(0);
                            } else {
                                // Reached when entries came back but neither key produced a page,
                                // for example when only unknown keys are present.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("提示");
                                builder.setMessage("暂无课程！");
                                builder.setPositiveButton(R.string.ok, null);
                                builder.show();
                            }
                        } else {
                            // An empty JSON array arrives here. A null or empty result string
                            // instead falls through to the message branch.
                            toast("暂无课程！");
                        }
                    } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        toast(response.getMessage());
                    } else {
                        // Used when the result and the message are both empty. The toast then
                        // shows the code itself, "200".
                        toast("" + response.getCode());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
            }
        }));
    }

    /**
     * Serves the pages and their tab views from the list it is given. It returns POSITION_NONE for
     * every page, so each notify rebuilds all pages.
     */
    private class MyPageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private Context context;
        private List<BaseCourseFragment> fragmentList = new ArrayList<>();

        public MyPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public MyPageAdapter(FragmentManager fragmentManager, Context context, List<BaseCourseFragment> fragmentList) {
            super(fragmentManager);
            this.context = context;
            // The list is kept by reference, not copied, so getCount follows every change made to
            // fragments.
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Recycled tab views are reused, and only fresh ones are inflated from item_msg_tab.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_tab, container, false);
            }
            // The cast assumes that the root of item_msg_tab is a TextView.
            TextView textView = (TextView) convertView;
            textView.setText(getFragmentForPage(position).getTitle());
            return textView;
        }

        @Override
        public BaseCourseFragment getFragmentForPage(int position) {
            // Throws IndexOutOfBoundsException if the pager asks for a position after fragments
            // has been cleared.
            return fragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning PagerAdapter.POSITION_NONE tells the ViewPager that every page is
            // stale, so a data change drops and recreates all pages rather than keeping old
            // fragments in place.
            return PagerAdapter.POSITION_NONE;
        }
    }

    //正常请求到的时间区间列表，去重写入spinner
    private List<String> getTimeSpinnerList(List<CoursePublishList.ResultBean.ValueBean.ListBean> timeList) {
        //去重
        Set<CoursePublishList.ResultBean.ValueBean.ListBean> uniqueTimes = new TreeSet<>(timeList);
        // The TreeSet drops entries that its ordering treats as equal and keeps the rest in sorted
        // order. ListBean must therefore be Comparable, and the spinner rows follow that order,
        // not the server's order.
        List<String> returnList = new ArrayList<>();
        for (CoursePublishList.ResultBean.ValueBean.ListBean entity : uniqueTimes) {
            String time = entity.getValue();
            returnList.add(time);
        }
        return returnList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishEvent(PublishEvent event) {
        // Only code 0 triggers a reload. Any other code is ignored.
        if (event.getCode() == 0) {
            // Moves to the first page before the request, so the pager does not stay on a position
            // that the rebuilt list may lack.
            viewPager.setCurrentItem(0);
            getPublishList();
        }
    }
}

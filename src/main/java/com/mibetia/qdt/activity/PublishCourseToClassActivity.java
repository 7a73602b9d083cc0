/*
 * Lets the user pick classes, an end date and an end time for publishing a course. onCreate reads
 * the course bean, position and title from the launching Intent. Only when a course bean was
 * passed does it fill a three-column grid with the classrooms stored in the saved user info.
 * Checking a class rebuilds checkedClassroomList from the adapter's list. The two buttons open
 * date and time pickers, which write the chosen values back as button text.
 */
package com.mibetia.qdt.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.PublishClassChooseAdapter;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.protocol.bean.CourseNotPublishResp;
import com.mibetia.qdt.view.CustomToolbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PublishCourseToClassActivity extends BaseActivity {

    /**
     * Intent extra keys the launching screen must use. A missing course bean hides the class grid,
     * and a missing position defaults to 0.
     */
    public static final String KEY_LIST_BEAN = "KEY_LIST_BEAN";
    public static final String KEY_POSITION = "KEY_POSITION";
    public static final String KEY_TITLE = "KEY_TITLE";
    private Button btnDate;
    private Button btnTime;

    /**
     * Captured once when the activity is created and never updated, so both pickers always open at
     * that moment rather than at a value picked earlier.
     */
    private Calendar calendar = Calendar.getInstance();
    private CourseNotPublishResp.ResultBean.ListBean notPublishBean;
    private int position;
    private String title;
    private List<CheckLoginResp.ResultBean.ClassroomListBean> checkedClassroomList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notPublishBean = (CourseNotPublishResp.ResultBean.ListBean) getIntent().getSerializableExtra(KEY_LIST_BEAN);
        position = getIntent().getIntExtra(KEY_POSITION, 0);
        title = getIntent().getStringExtra(KEY_TITLE);

        setContentView(R.layout.activity_course_publish_choose);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        RecyclerView rvClasses = findViewById(R.id.p_course_class_rv);
        RecyclerView rvPoints = findViewById(R.id.p_course_point_rv);
        btnDate = findViewById(R.id.p_course_end_date_choose);
        btnTime = findViewById(R.id.p_course_end_time_choose);

        // 更新班级列表
        if (notPublishBean != null) {
            // The stored user info is JSON. Gson returns null for a null string, which the null
            // check on result covers.
            CheckLoginResp.ResultBean result = new Gson().fromJson(prefs.getUserInfo(), CheckLoginResp.ResultBean.class);
            List<CheckLoginResp.ResultBean.ClassroomListBean> classroomList = result != null ? result.getClassroomList() : null;
            if (classroomList != null && classroomList.size() > 0) {
                PublishClassChooseAdapter publishClassAdapter = new PublishClassChooseAdapter(this, classroomList);
                rvClasses.setLayoutManager(new GridLayoutManager(this, 3));
                rvClasses.setAdapter(publishClassAdapter);
                publishClassAdapter.setOnItemCheckedClickListener(new PublishClassChooseAdapter.OnCheckedChangeListener<CheckLoginResp.ResultBean.ClassroomListBean>() {
                    @Override
                    public void onCheckedChanged(int position, boolean isChecked, List<CheckLoginResp.ResultBean.ClassroomListBean> resultBeans) {
                        // Rebuilt from scratch on every change by scanning all beans for
                        // isChecked, so the list always mirrors the adapter's current check state,
                        // in adapter order.
                        checkedClassroomList.clear();
                        for (CheckLoginResp.ResultBean.ClassroomListBean classRoom : resultBeans) {
                            if (classRoom.isChecked()) {
                                checkedClassroomList.add(classRoom);
                            }
                        }
                    }
                });
            }
        }

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });
    }

    private void showTimePickerDialog() {
        // The last constructor argument selects 24-hour mode.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Hour and minute are joined without padding, so an hour of 9 and a minute of 5
                // show as "9:5".
                btnTime.setText(hourOfDay + ":" + minute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    private void showDatePickerDialog() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, hence the + 1. A month of 2 and a day of 7
                // become "<year>-3-7".
                String dateTimeString = year + "-" + (month + 1) + "-" + day;
                btnDate.setText(dateTimeString);
            }
        }, year, month, day);
        datePickerDialog.show();
    }
}

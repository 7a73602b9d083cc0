/*
 * Builds a dialog in which the user picks classrooms, an end date and time and, for type "in", a
 * start date and time, then validates the choices and reports them as epoch milliseconds. The
 * classroom grid is filled from the user info JSON in Prefs. Each picker callback writes its own
 * string fields and choose flag, and the OK handler reads them back. The buttons only call the
 * listener and never dismiss the dialog themselves, so nothing happens on OK or Cancel until
 * setOnDialogClickListener has been called.
 */
package com.mibetia.qdt.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.PublishClassChooseAdapter;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.protocol.bean.CourseNotPublishResp;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.utils.StringUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PublishCourseToClassDialog extends AlertDialog {
    private OnDialogClickListener listener;
    /**
     * Captured once at construction, so every picker opens on the date and time at which the
     * dialog was built, not the time of the click.
     */
    private Calendar calendar = Calendar.getInstance();
    private String mStartYear;
    private String mStartMonth;
    private String mStartDayOfMonth;
    private String mStartHourOfDay;
    private String mStartMinute;
    private String mEndYear;
    private String mEndMonth;
    private String mEndDayOfMonth;
    private String mEndHourOfDay;
    private String mEndMinute;
    /**
     * Rebuilt in full by the adapter callback on every check change. It stays empty when no
     * classroom list was shown, and OK then always stops at the classroom toast.
     */
    private List<CheckLoginResp.ResultBean.ClassroomListBean> checkedClassroomList = new ArrayList<>();
    /**
     * Set only for type "in". It decides both whether the start row is visible and whether OK
     * requires and checks a start date and time.
     */
    private boolean hasStartDate = false; // 是否有开始时间
    private Button btnStartDate;
    private Button btnStartTime;
    private Button btnEndDate;
    private Button btnEndTime;
    private boolean chooseStartDate = false;
    private boolean chooseStartTime = false;
    private boolean chooseEndDate = false;
    private boolean chooseEndTime = false;

    private int position;
    private String title;
    private CourseNotPublishResp.ResultBean.ListBean notPublishBean;
    public PublishCourseToClassDialog(Context context, CourseNotPublishResp.ResultBean.ListBean notPublishBean, String title, int position, String type) {
        super(context);
        this.notPublishBean = notPublishBean;
        this.title = title;
        this.position = position;
        if ("in".equals(type)){
            hasStartDate = true;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_course_publish_choose, null);
        setView(view);
        setTitle(title);

        RecyclerView rvClass = view.findViewById(R.id.p_course_class_rv);
        RecyclerView rvPoint = view.findViewById(R.id.p_course_point_rv);
        btnStartDate = view.findViewById(R.id.p_course_start_date_choose);
        btnStartTime = view.findViewById(R.id.p_course_start_time_choose);
        btnEndDate = view.findViewById(R.id.p_course_end_date_choose);
        btnEndTime = view.findViewById(R.id.p_course_end_time_choose);
        LinearLayout llStartTime = view.findViewById(R.id.p_course_start_ll);
        // Hidden by default and shown only for type "in", so the start pickers cannot be reached
        // otherwise.
        llStartTime.setVisibility(View.GONE);
        if (hasStartDate){
            llStartTime.setVisibility(View.VISIBLE);
        }

        Button btnCancel = view.findViewById(R.id.cp_cancel);
        Button btnOk = view.findViewById(R.id.cp_ok);

        if (notPublishBean != null) {
            Prefs prefs = Prefs.getPrefs();
            // Deserialises the stored user info on each construction; the classroom grid lists
            // exactly what that JSON holds.
            CheckLoginResp.ResultBean resultBean = new Gson().fromJson(prefs.getUserInfo(), CheckLoginResp.ResultBean.class);
            List<CheckLoginResp.ResultBean.ClassroomListBean> classroomList = resultBean.getClassroomList();
            if (resultBean.getClassroomList().size() > 0) {
                PublishClassChooseAdapter classChooseAdapter = new PublishClassChooseAdapter(getContext(), classroomList);
                // Lays out the classrooms in three columns.
                rvClass.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rvClass.setAdapter(classChooseAdapter);
                classChooseAdapter.setOnItemCheckedClickListener(new PublishClassChooseAdapter.OnCheckedChangeListener<CheckLoginResp.ResultBean.ClassroomListBean>() {
                    @Override
                    public void onCheckedChanged(int position, boolean isChecked, List<CheckLoginResp.ResultBean.ClassroomListBean> classroomListBeans) {
                        // Clears and refills from the adapter's whole list, so checked classrooms
                        // keep the adapter's order and none appears twice.
                        checkedClassroomList.clear();
                        for (CheckLoginResp.ResultBean.ClassroomListBean classroomListBean : classroomListBeans) {
                            if (classroomListBean.isChecked())
                                checkedClassroomList.add(classroomListBean);
                        }
                    }
                });
            }
        }


        btnStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartDatePickerDialog();
            }
        });
        btnStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartTimePickerDialog();
            }
        });
        btnEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndDatePickerDialog();
            }
        });
        btnEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndTimePickerDialog();
            }
        });

        // cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel(PublishCourseToClassDialog.this);
            }
        });
        // confirm
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Checks run in a fixed order (classrooms, then start date and time when
                    // needed, then end date and time), and each failure shows a toast and returns,
                    // so only the first problem is reported.
                    if (checkedClassroomList.size() == 0) {
                        Toast.makeText(App.getCtx(), "请选择要发布的班级！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (hasStartDate){
                        if (!chooseStartDate) {
                            Toast.makeText(App.getCtx(), "请选择要发布的开始日期！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!chooseStartTime) {
                            Toast.makeText(App.getCtx(), "请选择要发布的开始时间！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (!chooseEndDate) {
                        Toast.makeText(App.getCtx(), "请选择要发布的结束日期！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!chooseEndTime) {
                        Toast.makeText(App.getCtx(), "请选择要发布的结束时间！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // The pattern matches the strings the pickers build, for example year
                        // 2030, month index 0 and day 5 at 8:30, which become "2030-01-05 08:30"
                        // once the month is shifted to one-based and the parts go through
                        // StringUtils.appendStringFromInt with width 2.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        long endTime = sdf.parse(mEndYear + "-" + mEndMonth + "-" + mEndDayOfMonth + " " + mEndHourOfDay + ":" + mEndMinute).getTime();
                        // The end is compared with the clock at the moment OK is pressed, so an
                        // end time that was in the future when picked can be rejected later.
                        if (endTime < System.currentTimeMillis()) {
                            Toast.makeText(App.getCtx(), "截止时间不能在当前时间之前！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Stays 0 when there is no start row, and the listener receives 0 as the
                        // start time in that case.
                        long startTime = 0l;
                        if (hasStartDate){
                            long chosenStartTime = sdf.parse(mStartYear + "-" + mStartMonth + "-" + mStartDayOfMonth + " " + mStartHourOfDay + ":" + mStartMinute).getTime();
                            // The end must be strictly after the start: a start of 09:00 and an
                            // end of 09:00 on the same day is rejected because the two values are
                            // equal.
                            if (endTime <= chosenStartTime) {
                                Toast.makeText(App.getCtx(), "请选择要发布的结束时间！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            startTime = chosenStartTime;
                        }

                        // Hands the live checkedClassroomList field to the listener, and later
                        // check changes in the dialog modify that same list.
                        listener.onOk(PublishCourseToClassDialog.this, startTime, endTime, checkedClassroomList);

                    } catch (ParseException e) {
                        // If parsing fails, the listener is not called and the dialog stays open
                        // with its current choices.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showStartTimePickerDialog() {
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Hour and minute arrive as plain ints from the 24-hour picker and are stored as
                // width-2 strings for the later parse.
                mStartHourOfDay = StringUtils.appendStringFromInt(hourOfDay, 2);
                mStartMinute = StringUtils.appendStringFromInt(minute, 2);
                chooseStartTime = true;
                btnStartTime.setText(mStartHourOfDay + ":" + mStartMinute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void showStartDatePickerDialog() {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                mStartYear = year + "";
                // DatePicker months are zero-based, so a picked month of 0 is stored as 1 to match
                // MM in the parse pattern.
                mStartMonth = StringUtils.appendStringFromInt(month + 1, 2);
                mStartDayOfMonth = StringUtils.appendStringFromInt(dayOfMonth, 2);
                chooseStartDate = true;
                String time = mStartYear + "-" + mStartMonth + "-" + mStartDayOfMonth;
                btnStartDate.setText(time);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showEndTimePickerDialog() {
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                mEndHourOfDay = StringUtils.appendStringFromInt(hourOfDay, 2);
                mEndMinute = StringUtils.appendStringFromInt(minute, 2);
                // The flag lets OK tell a picked time from the untouched null fields. It stays
                // true once set, and each later pick simply overwrites the strings.
                chooseEndTime = true;
                btnEndTime.setText(mEndHourOfDay + ":" + mEndMinute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void showEndDatePickerDialog() {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                mEndYear = year + "";
                mEndMonth = StringUtils.appendStringFromInt(month + 1, 2);
                mEndDayOfMonth = StringUtils.appendStringFromInt(dayOfMonth, 2);
                // Marks the end date as chosen so the OK handler will build and parse the end
                // timestamp.
                chooseEndDate = true;
                String time = mEndYear + "-" + mEndMonth + "-" + mEndDayOfMonth;
                btnEndDate.setText(time);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    /**
     * Callbacks for the two buttons. Both receive this dialog, so the caller decides whether and
     * when to dismiss it.
     */
    public interface OnDialogClickListener {
        void onCancel(AlertDialog dialog);

        /**
         * startTime is 0 when the dialog has no start row. Both times are epoch milliseconds from
         * the device's default time zone, and the list holds only checked classrooms.
         */
        void onOk(AlertDialog dialog, long startTime, long endTime, List<CheckLoginResp.ResultBean.ClassroomListBean> checkedClassroomList);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }
}

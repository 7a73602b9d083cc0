/*
 * Base for course tabs that take a date picked in a dialog and supply published course entries.
 */
package com.mibetia.qdt.fragment;

import com.mibetia.qdt.protocol.bean.CoursePublishList;

import java.util.List;

public abstract class BaseCourseFragment extends BaseTitleFragment {

    public abstract void onDatePickerDialogSetChangeListener(String currentTime);

    public abstract List<CoursePublishList.ResultBean.ValueBean.ListBean> getTimeList();
}

/*
 * Shows the not-yet-published course list in a pull-to-refresh RecyclerView and lets the user open
 * a course's content, publish it to classrooms or withdraw it, all through JSON POST requests to
 * the course server. getNotPublishPageList is the single loader: refresh, load-more, becoming
 * visible, picking a date and a successful withdrawal all call it, and a successful reply replaces
 * the whole list the adapter shows. Every call asks for page "0", so the page field only grows the
 * requested page size. Publishing sends one request per chosen classroom and shares three counter
 * fields, so that the reply which completes the tally shows a summary dialog. Withdrawing may take
 * a second round trip when the server asks whether to force the delete.
 */
package com.mibetia.qdt.fragment.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.CourseNotPublishDetailActivity;
import com.mibetia.qdt.adapter.CourseNotPublishAdapter;
import com.mibetia.qdt.fragment.BaseCourseFragment;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.protocol.bean.CourseCancelResp;
import com.mibetia.qdt.protocol.bean.CourseNotPublishResp;
import com.mibetia.qdt.protocol.bean.CoursePublishList;
import com.mibetia.qdt.protocol.bean.CoursePublishResp;
import com.mibetia.qdt.protocol.event.PublishEvent;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DateUtil;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.PublishCourseToClassDialog;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the tab title and time list handed in by initChildData and returns them through getTitle
 * and getTimeList; neither is used to build requests here.
 */
public class CourseNotPublishFragment extends BaseCourseFragment {

    public static final int REQUEST_CODE = 1001;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private List<CoursePublishList.ResultBean.ValueBean.ListBean> timeList = new ArrayList<>();

    /**
     * Last date chosen in the picker, null until onDatePickerDialogSetChangeListener runs. Refresh
     * and load-more send it as a createTime filter, while becoming visible and a successful
     * withdrawal load without it.
     */
    private String date;
    /**
     * Counts load-more steps and is never reset here. Requests still use page "0" and ask for page
     * * 10 + 10 rows, so at page 2 the first 30 rows come back in one reply.
     */
    private int page = 0;
    /**
     * Only the date-picker path reads this field; the other loaders hard-code the same 10.
     */
    private int pageSize = 10;

    /**
     * Tally for one publish batch, reset in onOk: each classroom reply adds to successCount or
     * failCount, and the batch is complete once their sum equals count, the number of classrooms
     * chosen.
     */
    private int successCount = 0;
    private int failCount = 0;
    private int count = 0;


    /**
     * The adapter is built once on coursePageList; loaders clear and refill that same list object
     * and then notify, so reassigning the field would leave the adapter showing the old list.
     */
    private CourseNotPublishAdapter adapter;
    private List<CourseNotPublishResp.ResultBean.ListBean> coursePageList = new ArrayList<>();

    /**
     * Returned by getTitle; null until initChildData is called.
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Inflates with a null root and caches the refresh layout and the list for onViewCreated,
     * which wires them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_course_not_publish, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Pull-to-refresh reloads every row loaded so far, e.g. after one load-more (page 1) it
        // asks for 20 rows, with the picked date as createTime. The local pageSize shadows the
        // field. The spinner stops after 1 s whatever the request does; the error listener also
        // stops it, as failed.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                String pageSize = String.valueOf(page * 10 + 10);
                String createTime = String.valueOf(DateUtil.getMillisFromDate(date));
                getNotPublishPageList("0", pageSize, createTime, false);
                refreshLayout.finishRefresh(1000);
            }
        });
        // Load-more bumps page first and then asks for the larger prefix, e.g. going from page 0
        // to 1 it asks for 20 rows; passing true lets the reply mark the end when fewer rows come
        // back.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page += 1;
                String pageSize = String.valueOf(page * 10 + 10);
                String createTime = String.valueOf(DateUtil.getMillisFromDate(date));
                getNotPublishPageList("0", pageSize, createTime, true);
                refreshLayout.finishLoadMore(2000);
            }
        });

        adapter = new CourseNotPublishAdapter(coursePageList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds 10 px above and below every row, so neighbouring rows sit 20 px apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 10, 0, 10);
            }
        });
        // The adapter reports which part of a row was tapped. The three content callbacks open the
        // same detail screen and differ only in the TYPE extra: -1 for onClickBefore, 0 for
        // onClickIn, 1 for onClickAfter.
        adapter.setListener(new CourseNotPublishAdapter.OnItemCourseClickListener<CourseNotPublishResp.ResultBean.ListBean.SourceListBean>() {
            @Override
            public void onClickBefore(List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceList, String title, int position) {
                // A null or empty source list shows a toast instead of opening an empty detail
                // screen.
                if (sourceList == null || sourceList.size() == 0) {
                    toast("没有课程内容！");
                    return;
                }
                Intent intent = new Intent(getContext(), CourseNotPublishDetailActivity.class);
                // The cast needs the list object to implement Serializable; otherwise it throws
                // ClassCastException here.
                intent.putExtra("LIST", (Serializable) sourceList);
                intent.putExtra("TITLE", title);
                intent.putExtra("TYPE", -1);
                startActivity(intent);
            }

            @Override
            public void onClickIn(List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceList, String title, int position) {
                if (sourceList == null || sourceList.size() == 0) {
                    toast("没有课程内容！");
                    return;
                }
                Intent intent = new Intent(getContext(), CourseNotPublishDetailActivity.class);
                intent.putExtra("TITLE", title);
                intent.putExtra("LIST", (Serializable) sourceList);
                intent.putExtra("TYPE", 0);
                startActivity(intent);
            }

            @Override
            public void onClickAfter(List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceList, String title, int position) {
                if (sourceList == null || sourceList.size() == 0) {
                    toast("没有课程内容！");
                    return;
                }
                Intent intent = new Intent(getContext(), CourseNotPublishDetailActivity.class);
                intent.putExtra("LIST", (Serializable) sourceList);
                intent.putExtra("TITLE", title);
                intent.putExtra("TYPE", 1);
                startActivity(intent);
            }

            @Override
            public void onClickPublish(CourseNotPublishResp.ResultBean.ListBean item, String title, int position, String publishType) {
                // The id is captured before the dialog opens, so onOk publishes the row that was
                // tapped.
                String oneCourseId = item.getId();
                PublishCourseToClassDialog dialog = new PublishCourseToClassDialog(getContext(), item, title, position, publishType);
                // Back and outside taps do not close the dialog.
                dialog.setCancelable(false);
                dialog.show();
                dialog.setOnDialogClickListener(new PublishCourseToClassDialog.OnDialogClickListener() {
                    @Override
                    public void onCancel(AlertDialog alertDialog) {
                        alertDialog.dismiss();

                    }

                    @Override
                    public void onOk(AlertDialog alertDialog, long startTime, long endTime, List<CheckLoginResp.ResultBean.ClassroomListBean> classroomList) {

                        alertDialog.dismiss();
                        // Counters are reset before any request goes out so the tally belongs to
                        // this batch. With an empty classroom list count is 0, nothing is sent and
                        // no summary dialog appears.
                        successCount = 0;
                        failCount = 0;
                        count = classroomList.size();

                        // One request per classroom, all with the same time window and publish
                        // type; their replies may arrive in any order.
                        for (CheckLoginResp.ResultBean.ClassroomListBean classroom : classroomList) {
                            publishCourseToClassroom(oneCourseId, classroom.getId(), startTime, endTime, publishType, position);
                        }

                    }
                });

            }

            @Override
            public void onClickCancel(String oneCourseId, String publishType, int position) {
                // Both branches send the same request; publishType "all" only changes the
                // confirmation text. realDel -1 leaves realDel out of the first request, and a
                // result of 2 then asks again with an explicit value.
                if ("all".equals(publishType)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("提示");
                    builder.setMessage("请确认是否需要全部删除?");
                    // A null negative listener just closes the dialog without sending anything.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelCourse(oneCourseId, -1, publishType);
                        }
                    });

                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("提示");
                    builder.setMessage("您确定要撤销已发布的课程?");
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelCourse(oneCourseId, -1, publishType);
                        }
                    });
                    builder.show();

                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible it reloads the current prefix of rows without a
        // createTime filter, even if a date was picked earlier.
        if (isVisibleToUser) {
            String pageSize = String.valueOf(page * 10 + 10);
            getNotPublishPageList("0", pageSize, null, false);
        }
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Stores the caller's list reference as is, so later changes by the caller show through
     * getTimeList.
     */
    public void initChildData(String title, List<CoursePublishList.ResultBean.ValueBean.ListBean> timeList) {
        this.timeList = timeList;
        this.title = title;
    }

    @Override
    public List<CoursePublishList.ResultBean.ValueBean.ListBean> getTimeList() {
        return timeList;
    }

    @Override
    public void onDatePickerDialogSetChangeListener(String date) {
        // Loads at once with the new date as createTime and keeps it for later refreshes; at page
        // 0 this asks for the first 10 rows.
        String pageSize = String.valueOf(page * this.pageSize + this.pageSize);
        this.date = date;
        getNotPublishPageList("0", pageSize, String.valueOf(DateUtil.getMillisFromDate(date)), false);
    }

    /**
     * 获取未发布课程表
     */
    private void getNotPublishPageList(String page, String pageSize, String createTime, boolean isLoadMore) {
        // Posts page, pageSize and optional createTime as JSON, with the access token in the query
        // string. createTime is dropped when null or "0". Only a 200 with a result touches the
        // list; any other code toasts the server message, or the code itself when the message is
        // empty.
        String path = "/course/page/list";
        String url = prefs.getCourseUrl() + path;
        url = url + "?access_token=" + prefs.getAccessToken();
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        if (createTime != null && !"0".equals(createTime)) {
            params.put("createTime", createTime);
        }

        queue.add(new GsonRequest<CourseNotPublishResp>(Request.Method.POST, url, CourseNotPublishResp.class,
                new Response.Listener<CourseNotPublishResp>() {
                    @Override
                    public void onResponse(CourseNotPublishResp response) {
                        try {

                            switch (response.getCode()) {
                                case 200:
                                    if (response.getResult() == null)
                                        return;

                                    // The end is found from a short reply: e.g. asking for 30 and
                                    // getting a count of 25 stops further load-more. Refreshes and
                                    // other loaders skip this check.
                                    if (isLoadMore && response.getResult().getCount() < Integer.valueOf(pageSize)) {
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                    }

                                    // A count of 0 empties the list, so rows no longer on the
                                    // server are not kept.
                                    if (response.getResult().getCount() > 0) {
                                        List<CourseNotPublishResp.ResultBean.ListBean> list = response.getResult().getList();
                                        // The reply holds every row from the start, so the list is
                                        // replaced rather than appended.
                                        coursePageList.clear();
                                        coursePageList.addAll(list);

                                        adapter.notifyDataSetChanged();
                                    } else {
                                        coursePageList.clear();
                                        adapter.notifyDataSetChanged();
                                    }

                                    break;
                                default:
                                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                                        toast(response.getMessage());
                                    } else {
                                        toast(response.getCode() + "");
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            // Any exception while handling the reply, such as a null list with a
                            // positive count, is only logged.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors stop both spinners as failed and leave the list as it was.
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares a JSON body in place of Volley's default form encoding.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Serialises the map as one flat JSON object, e.g. {"page":"0","pageSize":"20"};
                // every value is a string.
                return new Gson().toJson(params).getBytes();
            }
        });

    }

    /**
     * 课程发布到班级
     */
    private void publishCourseToClassroom(String oneCourseId, String classroomId, long startTime, long endTime, String publishType, int position) {
        // Publishes one course to one classroom. A startTime of 0 is left out of the body, while
        // endTime is always sent. Every reply, success or error, adds to the shared tally, and the
        // reply that completes it shows the summary dialog.
        String path = "/course/publish/course";
        String url = prefs.getCourseUrl() + path;
        url = url + "?access_token=" + prefs.getAccessToken();
        Map<String, String> params = new HashMap<>();
        params.put("oneCourseId", oneCourseId);
        params.put("classroomId", classroomId);
        if (startTime != 0) {
            params.put("startTime", String.valueOf(startTime));
        }
        params.put("endTime", String.valueOf(endTime));
        params.put("publishType", publishType);

        queue.add(new GsonRequest<CoursePublishResp>(Request.Method.POST, url, CoursePublishResp.class,
                new Response.Listener<CoursePublishResp>() {
                    @Override
                    public void onResponse(CoursePublishResp response) {
                        try {

                            switch (response.getCode()) {
                                case 200:
                                    // A 200 without a result counts as a failed classroom.
                                    if (response.getResult() == null)
                                        failCount++;
                                    else
                                        successCount++;
                                    break;
                                default:
                                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                                        toast(response.getMessage());
                                    } else {
                                        toast(response.getCode() + "");
                                    }
                                    // A non-200 code still counts as a failure after the toast, so
                                    // the tally can complete.
                                    failCount++;
                                    break;
                            }
                            // Only the reply that brings the sum up to count shows the summary;
                            // e.g. with 3 classrooms and replies ok, fail, ok, the third shows
                            // "发布成功2条，失败1条". With no failures the congratulation text replaces it.
                            if (failCount + successCount == count) {
                                String dialogTitle = "";
                                String message = "发布成功" + successCount + "条，失败" + failCount + "条";
                                if (failCount == 0) {
                                    message = "恭喜你！成功发布" + successCount + "条备课到班级。";
                                    dialogTitle = "提示";
                                } else {
                                    dialogTitle = "提示";
                                }
                                AlertDialog dialog = DialogUtils.createAlertDialog(getContext(), dialogTitle, message, 0);
                                dialog.setCancelable(false);
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (dialogInterface, which) -> {
                                    dialogInterface.dismiss();
                                    // Closing the summary posts PublishEvent(0) on the default
                                    // EventBus; this fragment does not reload its own list here.
                                    EventBus.getDefault().post(new PublishEvent(0));
                                });
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors count as failures too and can complete the tally, with the wording
                // reversed to list failures first; which dialog appears depends on whether the
                // last reply was an error. Both spinners are stopped as failed as well.
                failCount++;
                if (failCount + successCount == count) {
                    AlertDialog dialog = DialogUtils.createAlertDialog(getContext(), "提示", "发布失败" + failCount + "条，成功" + successCount + "条", 0);
                    dialog.setCancelable(false);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        EventBus.getDefault().post(new PublishEvent(0));
                    });
                    dialog.show();
                }
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return new Gson().toJson(params).getBytes();
            }
        });

    }

    /**
     * 撤销课程
     */
    private void cancelCourse(String oneCourseId, int realDel, String publishType) {
        // Withdraws a course. realDel -1 omits the field, while 0 and 1 are sent as strings;
        // publishType goes out under the key property.
        String path = "/course/publish/remove";
        String url = prefs.getCourseUrl() + path;
        url = url + "?access_token=" + prefs.getAccessToken();
        Map<String, String> params = new HashMap<>();
        params.put("oneCourseId", oneCourseId);
        if (realDel != -1) {
            params.put("realDel", String.valueOf(realDel));
        }
        params.put("property", publishType);

        queue.add(new GsonRequest<CourseCancelResp>(Request.Method.POST, url, CourseCancelResp.class,
                new Response.Listener<CourseCancelResp>() {
                    @Override
                    public void onResponse(CourseCancelResp response) {
                        try {

                            switch (response.getCode()) {
                                case 200:
                                    // A 200 without a result ends silently.
                                    if (response.getResult() == null)
                                        return;
                                    int result = response.getResult().getResult();
                                    String messageX = response.getResult().getMessageX();
                                    // Result 1 means done: the list reloads its current prefix
                                    // without a date filter and a toast confirms. Result 2 shows
                                    // the server's messageX and asks about a forced delete. Result
                                    // 3 only shows messageX; other values do nothing.
                                    switch (result) {
                                        case 1:
                                            String pageSize = String.valueOf(page * 10 + 10);
                                            getNotPublishPageList("0", pageSize, null, false);
                                            toast("撤销成功！");
                                            break;
                                        case 2:

                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                            builder.setTitle("提示");
                                            builder.setMessage(messageX + "\n请确认是否需要强制删除?");
                                            // Both buttons send a second request: cancel repeats
                                            // it with realDel 0 and OK with realDel 1.
                                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    cancelCourse(oneCourseId, 0, publishType);
                                                }
                                            });
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    cancelCourse(oneCourseId, 1, publishType);
                                                }
                                            });
                                            builder.show();
                                            break;
                                        case 3:
                                            toast(messageX);
                                            break;
                                    }

                                    break;
                                default:
                                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                                        toast(response.getMessage());
                                    } else {
                                        toast(response.getCode() + "");
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed withdrawal only stops the spinners; the list is not reloaded.
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Same flat JSON body as the other requests, e.g.
                // {"oneCourseId":…,"property":"all"} when realDel is omitted.
                return new Gson().toJson(params).getBytes();
            }
        });

    }

}

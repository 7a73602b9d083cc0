/*
 * Lists the published courses of one classroom and lets the user open them or withdraw them. The
 * host supplies the title, classroom id and time list through initChildData. Becoming visible,
 * pull-to-refresh, load-more and a picked date each post one request with page "0" that asks for
 * every row loaded so far. Each answer replaces the shared coursePageList shown by
 * CourseLettersAdapter. Adapter callbacks either open CourseDetailActivity with the item's source
 * list, title and a TYPE of -1, 0 or 1, or confirm and send a remove request. A remove answer of 1
 * posts PublishEvent(0), 2 asks whether to force the removal and sends the request again, and 3
 * shows the server's message.
 */
package com.mibetia.qdt.fragment.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.CourseDetailActivity;
import com.mibetia.qdt.adapter.CourseLettersAdapter;
import com.mibetia.qdt.fragment.BaseCourseFragment;
import com.mibetia.qdt.protocol.bean.CourseCancelResp;
import com.mibetia.qdt.protocol.bean.CoursePublishList;
import com.mibetia.qdt.protocol.bean.CoursePublishPageListResp;
import com.mibetia.qdt.protocol.event.PublishEvent;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DateUtil;
import com.mibetia.qdt.utils.StringUtils;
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

public class CourseChildFragment extends BaseCourseFragment {
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Date last picked in the date dialog; refresh and load-more turn it into the createTime
     * filter, while the visibility fetch sends none.
     */
    private String date;
    private String title;
    /**
     * Classroom id sent with every list request; it is null until initChildData runs.
     */
    private String classRoomId;

    private List<CoursePublishList.ResultBean.ValueBean.ListBean> timeList = new ArrayList<>();//时间
    /**
     * Count of extra pages added by load-more; requests turn it into a cumulative size instead of
     * sending it as the page.
     */
    private int page = 0;
    /**
     * Page size read only by the date handler; refresh and load-more write the same 10 as a
     * literal.
     */
    private int pageSize = 10;
    private CourseLettersAdapter adapter;
    /**
     * Backing list of the adapter, cleared and refilled in place by each list answer, so the
     * adapter keeps the same reference.
     */
    private List<CoursePublishPageListResp.ResultBean.ListBean> coursePageList = new ArrayList<>();//课程

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_course, null);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The local String shadows the pageSize field; with page at 1 this is "20", so a
                // refresh fetches every loaded row again.
                String pageSize = (page * 10) + 10 + "";
                String timeInMillis = DateUtil.getMillisFromDate(date) + "";
                getPublishPageList("0", pageSize, timeInMillis, false);
                // The indicator is closed here after a fixed delay, and the response listeners
                // close it again with the request's outcome.
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: from page 0, load-more sets page to 1 and asks for "20" rows with page
                // "0"; the answer replaces the list instead of being appended to it.
                page = page + 1;

                String pageSize = (page * 10) + 10 + "";
                String timeInMillis = DateUtil.getMillisFromDate(date) + "";
                getPublishPageList("0", pageSize, timeInMillis, true);
                refreshLayout.finishLoadMore(2000);
            }
        });

        adapter = new CourseLettersAdapter(coursePageList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10 px above and below each row, so neighbouring rows sit 20 px apart.
                outRect.set(0, 10, 0, 10);
            }
        });
        // The three open callbacks differ only in the TYPE extra: -1 for onClickBefore, 0 for
        // onClickIn and 1 for onClickAfter.
        adapter.setListener(new CourseLettersAdapter.OnItemCourseClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>() {
            @Override
            public void onClickBefore(List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sourceList, String viewTitle, int position) {
                if (sourceList == null || sourceList.size() == 0) {
                    toast("没有课程内容！");
                    return;
                }
                Intent intent = new Intent(getContext(), CourseDetailActivity.class);
                // The cast throws ClassCastException at run time if the adapter's list is not
                // Serializable; a null or empty list never gets here because of the
                // toast-and-return above.
                intent.putExtra("LIST", (Serializable) sourceList);
                intent.putExtra("TITLE", viewTitle);
                intent.putExtra("TYPE", -1);
                startActivity(intent);
            }

            @Override
            public void onClickIn(List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sourceList, String viewTitle, int position) {
                if (sourceList == null || sourceList.size() == 0) {
                    toast("没有课程内容！");
                    return;
                }

                Intent intent = new Intent(getContext(), CourseDetailActivity.class);

                intent.putExtra("TITLE", viewTitle);
                intent.putExtra("LIST", (Serializable) sourceList);
                intent.putExtra("TYPE", 0);
                startActivity(intent);
            }

            @Override
            public void onClickAfter(List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sourceList, String viewTitle, int position) {
                if (sourceList == null || sourceList.size() == 0) {
                    toast("没有课程内容！");
                    return;
                }
                Intent intent = new Intent(getContext(), CourseDetailActivity.class);
                intent.putExtra("LIST", (Serializable) sourceList);
                intent.putExtra("TITLE", viewTitle);
                intent.putExtra("TYPE", 1);
                startActivity(intent);
            }

            @Override
            public void onClickCancel(String oneCourseId, String type, int pos) {
                // Only the confirmation text depends on type; both branches send the same first
                // request with realDel -1, which leaves the field out, and pass type on as the
                // property.
                if ("all".equals(type)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("提示");
                    builder.setMessage("请确认是否需要全部删除?");
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelCourse(oneCourseId, -1, type);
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
                            cancelCourse(oneCourseId, -1, type);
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

    /**
     * Reloads each time the fragment is marked visible, with no createTime, so this fetch ignores
     * any picked date; it still asks for the cumulative size of the pages loaded so far.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getPublishPageList("0", (page * 10) + 10 + "", null, false);
        }
    }

    @Override
    public CharSequence getTitle() {
        // Null until initChildData sets a title.
        return title;
    }

    /**
     * Stores the given list reference as it is, so later changes the caller makes to that list
     * show through getTimeList.
     */
    public void initChildData(String title, String classRoomId,List<CoursePublishList.ResultBean.ValueBean.ListBean> timeList){
        this.timeList = timeList;
        this.title = title;
        this.classRoomId = classRoomId;
    }

    /**
     * Returns the list given to initChildData, or the empty list the field starts with if that was
     * never called.
     */
    @Override
    public List<CoursePublishList.ResultBean.ValueBean.ListBean> getTimeList() {
        return timeList;
    }

    @Override
    public void onDatePickerDialogSetChangeListener(String date) {
        // Like refresh and load-more, asks again for every page loaded so far: page 2 sends "30".
        String pageSize = "" + (page * this.pageSize + this.pageSize);

        // Stored so that later refresh and load-more requests filter by the same date.
        this.date = date;
        String timeInMillis = DateUtil.getMillisFromDate(date) + "";
        getPublishPageList("0", pageSize, timeInMillis, false);
    }

    /**
     * page is sent as the "page" field, and every caller passes "0". The body is the params map as
     * a JSON object, and the access token goes in the query string.
     */
    private void getPublishPageList(String page, String pageSize, String createTime, boolean isMore) {
        String url = prefs.getCourseUrl() + "/course/publish/page/list";
        String mainPath = url + "?access_token=" + prefs.getAccessToken();
        final Map<String, String> params = new HashMap<>();
        params.put("classroomId", classRoomId);
        params.put("page", page);
        params.put("pageSize", pageSize);

        // createTime is left out when it is null, empty or "0", so in those cases the server gets
        // no date filter.
        if (!StringUtils.isNullOrEmpty(createTime) && !"0".equals(createTime)) {
            params.put("createTime", createTime);
        }

        queue.add(new GsonRequest<CoursePublishPageListResp>(Request.Method.POST, mainPath, CoursePublishPageListResp.class, new Response.Listener<CoursePublishPageListResp>() {
            @Override
            public void onResponse(CoursePublishPageListResp resp) {
                try {
                    // Closes both indicators whichever one started the request, before any result
                    // check, so even a failing code or an empty result stops the spinner.
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadMore(true);
                        refreshLayout.finishRefresh(true);
                    }

                    if (resp.getCode() == 200) {
                        // A 200 answer with no result returns here, after the indicators are
                        // closed, and leaves the list unchanged.
                        if (resp.getResult() == null) return;
                        // Example: load-more asks for "20" and count comes back as 15, so the
                        // no-more-data toast shows; the 15 rows still replace the list below.
                        if (isMore && resp.getResult().getCount() < Integer.valueOf(pageSize)) {
                            toast("没有更多数据了~");
                        }
                        // The list is replaced, not appended, because each request already covers
                        // every loaded item. When count is 0 the list is emptied.
                        if (resp.getResult().getCount() > 0) {

                            List<CoursePublishPageListResp.ResultBean.ListBean> list = resp.getResult().getList();

                            coursePageList.clear();

                            coursePageList.addAll(list);

                            adapter.notifyDataSetChanged();
                        } else {
                            coursePageList.clear();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-200 answer shows the server's message, or the bare code when the
                        // message is empty.
                        if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                            toast(resp.getMessage());
                        } else {
                            toast("" + resp.getCode());
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the answer is only printed, and the list and
                    // adapter keep whatever state they had reached.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or parse error both indicators close as failed, and the list is
                // left as it was.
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
                // Gson writes the map as a flat JSON object of strings, for example
                // {"classroomId":"c1","page":"0","pageSize":"20"}.
                return new Gson().toJson(params).getBytes();
            }
        });
    }

    /**
     * Asks the server to remove one published course. realDel -1 leaves the field out, 0 or 1 is
     * sent as a string, and type goes out as property. The answer's inner result picks the next
     * step, and a result of 2 leads back here with realDel set.
     */
    private void cancelCourse(String oneCourseId, int realDel, String type) {
        String url = prefs.getCourseUrl() + "/course/publish/remove";
        String mainPath = url + "?access_token=" + prefs.getAccessToken();
        final Map<String, String> params = new HashMap<>();
        params.put("oneCourseId", oneCourseId);
        if (realDel != -1) params.put("realDel", realDel + "");
        params.put("property", type);

        queue.add(new GsonRequest<CourseCancelResp>(Request.Method.POST, mainPath, CourseCancelResp.class, new Response.Listener<CourseCancelResp>() {
            @Override
            public void onResponse(CourseCancelResp resp) {
                try {
                    if (resp.getCode() == 200) {
                        if (resp.getResult() == null) return;

                        int result = resp.getResult().getResult();
                        String message = resp.getResult().getMessageX();
                        // A result other than 1, 2 or 3 does nothing.
                        switch (result) {
                            case 1:
                                // Posts PublishEvent(0) on the default EventBus for any
                                // subscriber; this list itself is not reloaded here.
                                EventBus.getDefault().post(new PublishEvent(0));
                                toast("撤销成功！");
                                break;
                            case 2:
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("提示");
                                builder.setMessage(message + "\n请确认是否需要强制删除?");
                                // Either button sends a second request: cancel sends realDel "0"
                                // and OK sends "1", while dismissing the dialog any other way
                                // sends none. That answer comes back to this same switch, so
                                // another 2 would show the dialog again.
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancelCourse(oneCourseId, 0, type);
                                    }
                                });
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancelCourse(oneCourseId, 1, type);
                                    }
                                });
                                builder.show();
                                break;
                            case 3:
                                toast(message);
                                break;
                        }
                    } else {
                        if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                            toast(resp.getMessage());
                        } else {
                            toast("" + resp.getCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // This request never starts the refresh indicators, but a failure still closes
                // them as failed.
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
                // Same flat JSON map of strings as the list request.
                return new Gson().toJson(params).getBytes();
            }
        });
    }
}

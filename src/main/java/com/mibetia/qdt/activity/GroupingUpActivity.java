/*
 * Shows a paged, pull-to-refresh feed of posts fetched from the server in a RecyclerView. From the
 * feed the user can like or unlike a post, open its detail screen, preview its images with a
 * shared-element transition, or open the publish screen. The refresh, load-more, initial load and
 * PublishReloadEvent paths all call getGroupUpList. The fields isRefresh, isLoadMore and pageNum
 * are shared between those callers and the response callback, which uses them to decide whether to
 * clear or append and whether to roll back a failed page. After an image preview,
 * onActivityReenter stores the returned extras in mReenterState, and the exit
 * SharedElementCallback reads them once to retarget the transition.
 */
package com.mibetia.qdt.activity;

import android.app.ActivityOptions;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.Request;
import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.GroupingUpAdapter;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.GroupingUpBean;
import com.mibetia.qdt.protocol.bean.GroupingUpListResp;
import com.mibetia.qdt.protocol.bean.GroupingUpResp;
import com.mibetia.qdt.protocol.bean.ResultBooleanResp;
import com.mibetia.qdt.protocol.event.PublishReloadEvent;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.PreviewUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CustomToolbar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.wx.goodview.GoodView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every network call goes through the inherited prefs (server URL and access token) and the Volley
 * queue, and posts the request without waiting on it.
 */
public class GroupingUpActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to the adapter, so responses change it in place and then
     * notify the adapter instead of swapping in a new list.
     */
    private List<GroupingUpBean> resultBeans = new ArrayList<>();
    private GroupingUpAdapter adapter;
    /**
     * These flags are set by the listener that started a request and read later by its response
     * callback. On the initial load both are false, so the first page is appended without clearing
     * and an empty result shows no "no more data" toast.
     */
    private boolean isLoadMore = false;
    private boolean isRefresh = false;
    private int pageSize = 10;
    /**
     * Zero-based page index that only load-more advances; refresh and reload reset it to 0, and
     * failures during load-more step it back.
     */
    private int pageNum = 0;
    private GoodView goodView;//点赞效果
    private int itemPosition;//单张图片预览 item 位置
    /**
     * Gates video cleanup in onPause and the player's back handling; it turns true when any loaded
     * post has sourceType 1.
     */
    private boolean hasVideo = false;//是否有视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouping_up);
        // The exit shared-element callback is registered before any preview can be launched from
        // the list.
        initShareElement();
        initView();
    }

    private void initView() {

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("成长天地");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        RelativeLayout llMsg = findViewById(R.id.me_msg_ll);
        ImageView ivMsg = findViewById(R.id.me_message);
        llMsg.setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.rv_grouping_up);

        //设置下拉刷新和上拉加载
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        // Refresh restarts at page 0 with isRefresh set, so the callback clears the list before
        // adding the first page. hasVideo is reset so the scan after the response can recompute
        // it.
        refreshLayout.setOnRefreshListener(layout -> {
            isLoadMore = false;
            isRefresh = true;
            hasVideo = false;
            pageNum = 0;
            getGroupUpList(pageNum, pageSize);
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            isLoadMore = true;
            isRefresh = false;
            hasVideo = false;
            // Pages start at 0, and the page number is advanced before the request is sent, so the
            // second page asks for pageNum 1. A failed load-more steps it back.
            pageNum++;
            getGroupUpList(pageNum, pageSize);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Offsets are in pixels, so adjacent items end up 20 px apart (10 below one plus 10 above
        // the next).
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 10, 0, 10);
            }
        });
        adapter = new GroupingUpAdapter(this, resultBeans);
        recyclerView.setAdapter(adapter);

        adapter.setPictureClickListener((position, startImagePosition, imageName, imageList, sharedElement) -> {
            // Kept so that the reenter path and the shared-element callback can rebuild transition
            // names and scroll positions for this same item.
            itemPosition = position;
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putStringArrayListExtra("imageList", (ArrayList<String>) imageList);
            intent.putExtra("START_ITEM_POSITION", itemPosition);
            intent.putExtra("START_IAMGE_POSITION", startImagePosition);
            // The preview screen must give the matching view the same transition name, or the
            // scene transition has nothing to animate between.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(GroupingUpActivity.this, sharedElement, sharedElement.getTransitionName());
            startActivity(intent, options.toBundle());
        });

        adapter.setOnItemClickListener(new GroupingUpAdapter.OnItemClickListener<GroupingUpBean>() {
            @Override
            public void onItemClick(int position, GroupingUpBean resultBean) {
                // Clicking an item refetches the post from the server before the detail screen
                // opens, instead of passing the list entry along.
                getGroupingUpDetail(position, resultBean.getId());
            }

            @Override
            public void onPraiseClick(View view, int position, GroupingUpBean resultBean) {
                doPraise(view, position, resultBean);
            }
        });

        //获取列表
        getGroupUpList(0, pageSize);
        //初始化点赞效果
        goodView = new GoodView(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop; the publish screen posts its reload event
        // sticky, so it is received here when the feed starts again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 页面暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        if (hasVideo)
            JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed only when a video was loaded and the player reports that it consumed
        // the press; otherwise the activity finishes normally.
        if (hasVideo && JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPublishReloadEvent(PublishReloadEvent event) {
        // The sticky event is removed first so that the next register in onStart does not deliver
        // it again. Only code 0 triggers a reload from page 0.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.getCode() == 0) {
            isLoadMore = false;
            isRefresh = true;
            pageNum = 0;
            getGroupUpList(pageNum, pageSize);
        }
    }

    private final SharedElementCallback mCallback = new SharedElementCallback() {

        @Override
        public void onMapSharedElements(List<String> names, Map<String,
                View> sharedElements) {

            // mReenterState is non-null only after returning from the preview, and it is cleared
            // after one use. Ordinary exits therefore keep the default mapping.
            if (mReenterState != null) {
                int startImageIndex = mReenterState.getInt("START_IAMGE_POSITION");
                int currentImageIndex = mReenterState.getInt("CURRENT_IAMGE_POSITION");
                if (startImageIndex != currentImageIndex) {
                    // If the user swiped to another image, the mapping is swapped to the view
                    // tagged with that image's name. If that view is not currently attached (it
                    // cannot be found), the original mapping is kept.
                    String newTransitionName = PreviewUtils.getNameByPosition(itemPosition, currentImageIndex);
                    View newSharedElement = recyclerView.findViewWithTag(newTransitionName);
                    if (newSharedElement != null) {
                        names.clear();
                        names.add(newTransitionName);
                        sharedElements.clear();
                        sharedElements.put(newTransitionName, newSharedElement);
                    }
                }
                mReenterState = null;
            }
        }
    };

    //当前预览对应tag
    private Bundle mReenterState;

    private void initShareElement() {
        setExitSharedElementCallback(mCallback);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The returned extras are copied into a new Bundle that the shared-element callback reads
        // later, while the transition is being mapped.
        mReenterState = new Bundle(data.getExtras());
        int currentPosition = mReenterState.getInt("CURRENT_ITEM_POSITION");
        // The result extras carry CURRENT_ITEM_POSITION. When it differs from the item this screen
        // launched the preview from, the list scrolls back to that launching item so its views
        // exist for the return animation.
        if (currentPosition != itemPosition) {
            //如果发生滑动，则将对应的item滑动到可视区域
            recyclerView.scrollToPosition(itemPosition);
        }
        // The return transition waits until the RecyclerView's next pre-draw, when the scrolled-to
        // views are laid out. The listener removes itself first so it fires only once.
        postponeEnterTransition();
        //监听整个recycleview
        recyclerView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        recyclerView.requestLayout();
                        startPostponedEnterTransition();
                        return true;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void publish(View view) {
        startActivity(new Intent(this, GroupingUpPublishActivity.class));
    }

    /**
     * 获取列表
     */
    private void getGroupUpList(int pageNum, int pageSize) {
        // The token travels as a query parameter, while paging values go as form parameters of the
        // POST.
        String url = prefs.getServerUrl() + "/moocapi/grouping/up/get/list";
        String urlWithToken = url + "?access_token=" + prefs.getAccessToken();
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", pageNum + "");
        params.put("pageSize", pageSize + "");
        DialogUtils.showProgressDialog(this);
        GsonRequest<GroupingUpListResp> request = new GsonRequest<GroupingUpListResp>(Request.Method.POST, urlWithToken, GroupingUpListResp.class, params, response -> {
            try {
                DialogUtils.dismissProgressDialog();
                // Both refresh and load-more are finished whichever one started the request, each
                // with the same success flag.
                refreshLayout.finishLoadMore(response.getCode() == 0);//传入false表示加载失败
                refreshLayout.finishRefresh(response.getCode() == 0);
                if (response.getCode() == 0) {
                    // An empty page only toasts when loading more. A null result falls through to
                    // the "no posts" toast.
                    if (response.getResult() != null && response.getResult().size() == 0) {
                        if (isLoadMore) {
                            toast("没有更多数据了~");
                        }
                    } else if (response.getResult() != null && response.getResult().size() > 0) {
                        // Only refresh and reload clear the list; the initial load and load-more
                        // append to it.
                        if (isRefresh)
                            resultBeans.clear();
                        List<GroupingUpBean> beanList = response.getResult();
                        resultBeans.addAll(beanList);
                        adapter.notifyDataSetChanged();

                        // The scan covers the whole accumulated list and stops at the first post
                        // whose sourceType is 1.
                        for (GroupingUpBean bean : resultBeans) {
                            int sourceType = bean.getSourceType();
                            if (sourceType == 1) {
                                hasVideo = true;
                                break;
                            }
                        }
                    } else {
                        toast("暂无动态");
                    }
                } else {
                    // The field is written through "this" because the parameter shadows it. For
                    // example, a failed request for page 2 steps pageNum back to 1, so the next
                    // load-more asks for page 2 again.
                    if (isLoadMore) this.pageNum--;
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        toast(response.getMessage());
                    } else {
                        // With no server message, the numeric response code is shown instead.
                        toast(response.getCode() + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            DialogUtils.dismissProgressDialog();
            // A network failure rolls back the page the same way and marks both refresh and
            // load-more as failed, but shows no toast.
            if (isLoadMore) this.pageNum--;
            refreshLayout.finishLoadMore(false);//传入false表示加载失败
            refreshLayout.finishRefresh(false);
        });
        queue.add(request);
    }

    /**
     * 点赞
     */
    private void doPraise(View view, int position, GroupingUpBean resultBean) {
        // The same GET toggles the like. isResult() reports the new state: true means the post is
        // now liked, false means it was unliked.
        String url = prefs.getServerUrl() + "/moocapi/grouping/up/praise/" + resultBean.getId();
        String urlWithToken = url + "?access_token=" + prefs.getAccessToken();
        GsonRequest<ResultBooleanResp> request = new GsonRequest<ResultBooleanResp>(Request.Method.GET, urlWithToken, ResultBooleanResp.class, response -> {
            try {
                if (response.getCode() == 0) {
                    int praiseTimes = resultBean.getPraiseTimes();
                    if (response.isResult()) {
                        //点赞成功
                        goodView.setText("+1");
                        goodView.show(view);
                        praiseTimes += 1;
                        resultBean.setPraiseTimes(praiseTimes);
                    } else {
                        //取消点赞成功
                        praiseTimes -= 1;
                        // The count is clamped at zero, so a post showing 0 that gets unliked
                        // stays at 0 instead of going to -1.
                        praiseTimes = praiseTimes < 0 ? 0 : praiseTimes;
                        resultBean.setPraiseTimes(praiseTimes);
                    }
                    resultBean.setPraised(response.isResult());
                    // The bean is passed as a payload so the adapter can rebind just this row
                    // rather than redraw the whole list.
                    adapter.notifyItemChanged(position, resultBean);
                } else {
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        toast(response.getMessage());
                    } else {
                        toast(response.getCode() + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // Network errors leave the bean's count and liked state unchanged.
            toast("点赞失败，请重新尝试！");
        });
        queue.add(request);
    }

    /**
     * 获取详情
     */
    private void getGroupingUpDetail(int position, String id) {
        DialogUtils.showProgressDialog(this, "正在获取详情，请稍后…");
        String url = prefs.getServerUrl() + "/moocapi/grouping/up/detail/" + id;
        String urlWithToken = url + "?access_token=" + prefs.getAccessToken();
        GsonRequest<GroupingUpResp> request = new GsonRequest<GroupingUpResp>(Request.Method.GET, urlWithToken, GroupingUpResp.class, response -> {
            try {
                DialogUtils.dismissProgressDialog();
                if (response.getCode() == 0) {
                    GroupingUpBean result = response.getResult();
                    // The fetched bean is sent as the change payload and also handed to the detail
                    // screen under KEY_BEAN.
                    adapter.notifyItemChanged(position, result);
                    Intent intent = new Intent(GroupingUpActivity.this, GroupingUpDetailActivity.class);
                    intent.putExtra("KEY_BEAN", result);
                    startActivity(intent);
                } else {
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        toast(response.getMessage());
                    } else {
                        toast(response.getCode() + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a network error only the progress dialog is closed, with no message, and the
            // detail screen does not open.
            DialogUtils.dismissProgressDialog();
        });
        queue.add(request);
    }
}

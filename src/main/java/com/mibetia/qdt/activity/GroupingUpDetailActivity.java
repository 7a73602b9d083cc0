/*
 * Shows one team-support post passed in through the intent, as either a video player or a
 * nine-grid of images, with author, time, text, a praise toggle and a list of comments loaded from
 * the server. onCreate reads the bean, then wires the views and fills them. Posting a comment,
 * loading the comment list and praising all go through the shared Volley `queue`. Tokens come from
 * `prefs`. Every successful comment post reloads the list. When the user returns from
 * ImagePreviewActivity, onActivityReenter and mCallback use `mReenterState` and `itemPosition` to
 * pick the shared-element view for the return transition.
 */
package com.mibetia.qdt.activity;

import android.app.ActivityOptions;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.AuthFailureError;
import com.bumptech.glide.Glide;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.CommentBean;
import com.mibetia.qdt.protocol.bean.CommentPageListResp;
import com.mibetia.qdt.protocol.bean.CommentReplayResp;
import com.mibetia.qdt.protocol.bean.GroupingUpBean;
import com.mibetia.qdt.protocol.bean.ResultBooleanResp;
import com.mibetia.qdt.protocol.bean.ResultIntegerResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DateUtil;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.ImageUtil;
import com.mibetia.qdt.utils.PreviewUtils;
import com.mibetia.qdt.utils.SoftKeyboardUtil;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CircleImageView;
import com.mibetia.qdt.view.CustomJZVideoPlayerStandard;
import com.mibetia.qdt.view.CustomToolbar;
import com.mibetia.qdt.view.NineGradeImageLayout;
import com.google.gson.Gson;
import com.wx.goodview.GoodView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  组队加油详情页面
 *
 *
 */

public class GroupingUpDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the serializable GroupingUpBean that callers must supply; without it
     * the page shows only a toast.
     */
    public static final String KEY_BEAN = "KEY_BEAN";
    // 每页条数
    private int pageSize = 10;
    // 页码
    private int page = 0;
    private TextView commentCount;  // 评论数
    private RecyclerView recyclerView;
    private EditText replayContent;
    private Button replayBtn;   // 发布回复内容
    private CommentAdapter adapter; // 回复列表适配器
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it here followed
     * by a notify call is how the comment rows change.
     */
    private List<CommentBean> commentBeans = new ArrayList<>();

    private CustomJZVideoPlayerStandard jzVideoPlayerStandard;  // 视频
    private NineGradeImageLayout imageLayout;    // 图片
    private CircleImageView head;   // 头像
    private TextView userName;  // 用户姓名
    private TextView createdTime;   // 创建时间
    private TextView content;   // 动态内容
    private LinearLayout llPraise;  // 点赞布局
    private ImageView praiseImg;    // 点赞图标
    private TextView praise;    // 点赞数

    /**
     * Pops a "+1" animation above the tapped praise view after a successful praise.
     */
    private GoodView goodView;
    private GroupingUpBean groupingUpBean;
    /**
     * Set in initViewData; gates video release in onPause and the player's back handling in
     * onBackPressed.
     */
    private boolean hasVideo = false;
    /**
     * Extras copied from the preview's result on return; read once by mCallback and then set back
     * to null.
     */
    private Bundle mReenterState;
    /**
     * Item index reported by the image grid when a preview is opened; reused on return for
     * scrolling and for building the shared element's transition name.
     */
    private int itemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) { // 通过intent方式获取到传递的数据
            groupingUpBean = (GroupingUpBean) getIntent().getSerializableExtra(KEY_BEAN);
        }

        // The layout and toolbar are set up before the null check, so the back button still works
        // when no bean was passed.
        setContentView(R.layout.activity_grouping_up_detail);
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("详情");
        toolbar.setOnToolbarClickListener(() -> {
            finish();
        });
        // Returning here skips initView and initViewData, so all view fields stay null for the
        // rest of the activity's life.
        if (groupingUpBean == null) {
            toast("对不起，暂无详情数据！");
            return;
        }

        // The exit callback must be registered before any image preview is launched so it is in
        // place when the activity re-enters.
        initShareElement();
        // 初始化View
        initView();
        // 数据初始化
        initViewData();
    }

    /**
     * Runs when the preview activity finishes with a scene transition. The enter transition is
     * postponed until the list's next pre-draw so that views are laid out before shared elements
     * are matched. The listener removes itself, so it fires once per return.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        mReenterState = new Bundle(data.getExtras());
        int currentItemPosition = mReenterState.getInt("CURRENT_ITEM_POSITION");
        if (currentItemPosition != itemPosition) {
            recyclerView.scrollToPosition(itemPosition);
        }
        postponeEnterTransition();
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                recyclerView.requestLayout();
                startPostponedEnterTransition();
                return true;
            }
        });
    }


    /**
     * Video playback is released only when a video was set up; image posts have nothing to
     * release.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (hasVideo)
            JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {

        if (hasVideo) {
            // When the player consumes the back press itself, the activity is not finished.
            if (JZVideoPlayer.backPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Remaps the return shared element when the preview ended on a different image. Example:
     * preview opened on image 0 and the user swiped to image 2, so start 0 != current 2. The name
     * for (itemPosition, 2) is looked up by tag in the grid and replaces the default mapping. If
     * no view has that tag, the default mapping is kept.
     */
    private final SharedElementCallback mCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (mReenterState != null) {
                int startingPosition = mReenterState.getInt("START_IAMGE_POSITION");
                int currentPosition = mReenterState.getInt("CURRENT_IAMGE_POSITION");
                if (startingPosition != currentPosition) {
                    // If startingPosition != currentPosition the user must have swiped to a
                    // different image in the preview. We must update the shared element
                    // so that the correct one falls into place.
                    String newTransitionName = PreviewUtils.getNameByPosition(itemPosition, currentPosition);
                    // Relies on the grid's image views carrying their transition name as their
                    // view tag.
                    View newSharedElement = imageLayout.findViewWithTag(newTransitionName);
                    if (newSharedElement != null) {
                        names.clear();
                        names.add(newTransitionName);
                        sharedElements.clear();
                        sharedElements.put(newTransitionName, newSharedElement);
                    }
                }
                // Cleared so a later, unrelated exit uses the default mapping.
                mReenterState = null;
            }
        }
    };

    private void initShareElement() {
        setExitSharedElementCallback(mCallback);
    }

    /**
     * Must run after setContentView, since every lookup is by id in the inflated layout.
     */
    private void initView() {
        jzVideoPlayerStandard = findViewById(R.id.jz_video);
        imageLayout = findViewById(R.id.layout_nine_grid);
        head = findViewById(R.id.item_gu_sender_icon);
        userName = findViewById(R.id.item_gu_name);
        createdTime = findViewById(R.id.item_gu_time);
        content = findViewById(R.id.item_gu_content);
        llPraise = findViewById(R.id.item_gu_praise_ll);
        praiseImg = findViewById(R.id.item_gu_praise_icon);
        praise = findViewById(R.id.item_gu_praise);

        commentCount = findViewById(R.id.detail_cd_comment_count);
        recyclerView = findViewById(R.id.class_dynamic_comment_detail_rv);
        replayContent = findViewById(R.id.detail_cd_replay_content);
        replayBtn = findViewById(R.id.detail_cd_replay_commit);

        goodView = new GoodView(this); // 点赞数弹出小动画
    }

    private void initViewData() {

        // A sourceType of 1 selects the video player; any other value shows the image grid
        // instead.
        if (groupingUpBean.getSourceType() == 1) { // 视频
            // Uses the post's video URL with normal window mode and an empty title.
            jzVideoPlayerStandard.setUp(groupingUpBean.getVideoUrl(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            if (!StringUtils.isNullOrEmpty(groupingUpBean.getVideoThumbnail())) {
                // 加载封面图片
                Glide.with(jzVideoPlayerStandard.getContext())
                        .load(groupingUpBean.getVideoThumbnail())
                        .into(jzVideoPlayerStandard.thumbImageView);
                // Center-crop fills the player's thumbnail area with the cover image.
                jzVideoPlayerStandard.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            jzVideoPlayerStandard.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            hasVideo = true;
        } else { // 图文
            hasVideo = false;
            jzVideoPlayerStandard.setVisibility(View.GONE);

            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setUrlList(groupingUpBean.getPhotoUrls());
            // The grid reports the tapped item and image indexes; the index is stored before
            // launching so that onActivityReenter and mCallback can use it on return.
            imageLayout.setListener((itemPosition, imagePosition, name, imageList, v) -> {
                this.itemPosition = itemPosition;
                Intent intent = new Intent(this, ImagePreviewActivity.class);
                // The cast requires the grid to supply an ArrayList at runtime; any other List
                // type throws ClassCastException.
                intent.putStringArrayListExtra("imageList", (ArrayList<String>) imageList);
                intent.putExtra("START_ITEM_POSITION", itemPosition);
                intent.putExtra("START_IAMGE_POSITION", imagePosition);
                // The tapped image view and its transition name become the shared element of the
                // preview's enter animation.
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, v, v.getTransitionName()).toBundle());
            });
        }

        if (!StringUtils.isNullOrEmpty(groupingUpBean.getHeadIcon())) {
            Glide.with(this).load(groupingUpBean.getHeadIcon()).into(head);
        } else {
            // 头像默认
            head.setImageBitmap(ImageUtil.readBitMap(this, R.drawable.ic_head));
        }
        // Shows blank text when the real name is null or empty.
        userName.setText(!StringUtils.isNullOrEmpty(groupingUpBean.getRealName()) ? groupingUpBean.getRealName() : "");
        createdTime.setText(DateUtil.getDateMMSS(groupingUpBean.getCreateTime()));
        content.setText(groupingUpBean.getDescription());
        // Initial count from the post itself; replaced by the server's count once the comment list
        // loads.
        commentCount.setText(String.format("回复（%s）", groupingUpBean.getCommentTimes()));

        // The praise icon reflects the bean's praised flag at open time; doPraise later swaps it.
        if (groupingUpBean.isPraised()) {
            // 点赞
            praiseImg.setImageResource(R.drawable.ic_public_praise);
        } else {
            // 取消
            praiseImg.setImageResource(R.drawable.ic_grouping_prise);
        }
        praise.setText(String.format("（%s）", groupingUpBean.getPraiseTimes()));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentAdapter(this, commentBeans);
        recyclerView.setAdapter(adapter);

        // Comment-row praise taps carry the row position so doPraiseForComment can refresh only
        // that row.
        adapter.setOnItemClickListener((view, position, itemEntity) -> {
            doPraiseForComment(view, position, itemEntity);
        });

        llPraise.setOnClickListener(v -> {
            doPraise(v, groupingUpBean);
        });

        // 发布回复内容
        replayBtn.setOnClickListener(v -> {
            // Trimmed first, so whitespace-only input counts as empty and triggers the warning
            // dialog.
            String content = replayContent.getText().toString().trim();
            if (StringUtils.isNullOrEmpty(content)) {
                AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "回复内容不能为空！", R.drawable.ic_warning);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                return;
            }
            commitUserReplay(content);
        });
        // Loads the first page of comments once the views and adapter exist.
        getCommentPageList();
    }

    /**
     * Posts a level-1 comment of type 5 on this post. The user name is URI-encoded in the query;
     * the tokens are appended as is. The body is the params map as JSON, with every value a
     * string, e.g. {"type":"5","content":"hi","level":"1","sourceId":"..."}. Key order is not
     * fixed because the map is a HashMap.
     */
    private void commitUserReplay(String content) {
        String url = prefs.getServerUrl() + "/moocapi/comment/create";

        url += ("?access_token=" + prefs.getAccessToken()
                + "&token=" + prefs.getAppToken()
                + "&userName=" + Uri.encode(prefs.getUserName())
        );

        Map<String, String> params = new HashMap<>();
        params.put("type", "5"); // 评论类型
        params.put("content", content); // 评论内容
        params.put("level", "1");
        params.put("sourceId", groupingUpBean.getId()); // 组队加油数据ID

        DialogUtils.showProgressDialog(this);
        // On code 0 the list is reloaded, the input is cleared and the keyboard hidden. A null
        // response only closes the progress dialog.
        queue.add(new GsonRequest<CommentReplayResp>(GsonRequest.Method.POST, url, CommentReplayResp.class, resp -> { // 回复评论接口
            DialogUtils.dismissProgressDialog();
            if (resp == null) return;
            if (resp.getCode() == 0) {
                getCommentPageList();
                replayContent.setText("");
                List<View> views = new ArrayList<>();
                views.add(replayContent);
                // 回复完成后隐藏输入法
                SoftKeyboardUtil.hideSoftKeyboard(this, views);
            } else {
                if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                    toast(resp.getMessage());
                }
            }
        }, error -> { // 出错时响应
            DialogUtils.dismissProgressDialog();
            toast("回复失败，请重新尝试！");
        }) {
            @Override
            public String getBodyContentType() {
                // Declares a JSON body with Volley's parameter encoding as the charset.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError { // 通过gson转换json类
                // String.getBytes() with no argument encodes with the platform default charset.
                return new Gson().toJson(params).getBytes();
            }
        });
    }

    /**
     * Fetches comments on this post with the same type, level and sourceId used when posting, so
     * new replies show up after a successful post.
     */
    private void getCommentPageList() {
        DialogUtils.showProgressDialog(this);
        String url = prefs.getServerUrl() + "/moocapi/comment/page/list";
        url += ("?access_token=" + prefs.getAccessToken());

        Map<String, String> params = new HashMap<>();
        // type 评论类型
        params.put("type", "5");
        params.put("level", "1");
        params.put("sourceId", groupingUpBean.getId()); // id为组队加油数据实体ID主键
        params.put("pageSize", pageSize + "");
        // `page` is never changed in this class, so each call asks for page 0 with up to pageSize
        // (10) items.
        params.put("page", page + "");

        DialogUtils.showProgressDialog(this);
        queue.add(new GsonRequest<CommentPageListResp>(GsonRequest.Method.POST, url, CommentPageListResp.class, resp -> {
            DialogUtils.dismissProgressDialog();
            if (resp == null) return;
            if (resp.getCode() == 0) {
                // The server's total replaces the count first shown from the bean.
                int count = resp.getResult().getCount();
                commentCount.setText(String.format("回复（%s）", count));
                // Clear then addAll replaces the rows rather than appending, so reloading after a
                // post never duplicates comments.
                commentBeans.clear();
                commentBeans.addAll(resp.getResult().getList());
                adapter.notifyDataSetChanged();
            } else {
                if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                    toast(resp.getMessage());
                }
            }
        }, error -> {
            DialogUtils.dismissProgressDialog();
            toast("获取失败，请重新尝试！");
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
     * 点赞
     *
     * @param view
     * @param item
     */
    private void doPraise(View view, final GroupingUpBean item) {
        // GET toggles the praise on the server; a true result means the post is now praised.
        String url = prefs.getServerUrl() + "/moocapi/grouping/up/praise/" + item.getId();
        url += ("?access_token=" + prefs.getAccessToken());
        queue.add(new GsonRequest<ResultBooleanResp>(GsonRequest.Method.GET, url, ResultBooleanResp.class, resp -> {
            // Any exception while handling the response, including a null response, is printed and
            // not rethrown.
            try {
                if (resp.getCode() == 0) {
                    // Example: 5 praises and result true gives 6 with the filled icon; result
                    // false gives 4. With 0 praises and result false, the count drops to -1 and is
                    // clamped back to 0.
                    int praiseTimes = item.getPraiseTimes();
                    if (resp.isResult()) { // 点赞
                        goodView.setText("+1");
                        goodView.show(view);
                        // `item` is the activity's groupingUpBean, so the bean's count stays in
                        // step with the label.
                        item.setPraiseTimes(++praiseTimes);
                        praiseImg.setImageResource(R.drawable.ic_public_praise);
                    } else {
                        if (--praiseTimes < 0) {
                            praiseTimes = 0;
                        }
                        item.setPraiseTimes(praiseTimes);
                        praiseImg.setImageResource(R.drawable.ic_grouping_prise);
                    }
                    praise.setText(String.format("（%s）", item.getPraiseTimes()));
                } else {
                    if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                        toast(resp.getMessage());
                    } else {
                        // With no message, the numeric result code is shown instead.
                        toast(resp.getCode() + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            toast("点赞失败，请重新尝试！");
        }));
    }

    /**
     * 回复点赞
     *
     * @param view
     * @param item
     */
    private void doPraiseForComment(View view, final int selectPosition, final CommentBean item) {
        // The server returns the comment's new like count, which is copied onto the row's bean.
        String url = prefs.getServerUrl() + "/moocapi/comment/praise/" + item.getId();
        url += ("?access_token=" + prefs.getAccessToken());
        queue.add(new GsonRequest<ResultIntegerResp>(GsonRequest.Method.GET, url, ResultIntegerResp.class, resp -> {
            try {
                if (resp.getCode() == 0) {
                    goodView.setText("+1");
                    goodView.show(view);
                    item.setLikeCount(resp.getResult());
                    // The adapter has no payload-aware bind, so this rebinds the whole row through
                    // onBindViewHolder, refreshing the count label.
                    adapter.notifyItemChanged(selectPosition, item);
                } else {
                    if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                        toast(resp.getMessage());
                    } else {
                        toast(resp.getCode() + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            toast("点赞失败，请重新尝试！");
        }));
    }

    /**
     * Binds CommentBean rows to the reply layout. It holds the activity's commentBeans list by
     * reference, so changes made by either side are seen by both.
     */
    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The initial empty list is replaced in the constructor by the caller's list.
         */
        private List<CommentBean> data = new ArrayList<>();
        private OnItemClickListener<CommentBean> listener;
        private Context context;

        public CommentAdapter(Context context, List<CommentBean> data) {
            this.context = context;
            this.data = data;
        }

        public void setOnItemClickListener(OnItemClickListener<CommentBean> listener) {
            this.listener = listener;
        }

        /**
         * Shifts later rows down by one; position must be within 0..size.
         */
        public void insertData(int position, CommentBean item) {
            data.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Clears the shared list, so the activity's commentBeans is emptied too.
         */
        public void removeAllData() {
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grouping_up_replay, null);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any exception while binding is printed, leaving the row partly bound.
            try {
                final CommentBean resultBean = data.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                if (!StringUtils.isNullOrEmpty(resultBean.getHeadIcon())) {
                    Glide.with(context).load(resultBean.getHeadIcon()).into(itemViewHolder.head);
                } else {
                    // 头像默认
                    itemViewHolder.head.setImageBitmap(ImageUtil.readBitMap(context, R.drawable.ic_head));
                }

                itemViewHolder.userName.setText(resultBean.getRealName());
                itemViewHolder.createdTime.setText(DateUtil.getDateMMSS(resultBean.getCreateTime()));
                itemViewHolder.content.setText(resultBean.getContent());
                itemViewHolder.praise.setText(String.format("（%s）", resultBean.getLikeCount()));

                // Captures the position and bean of this bind; rebinding after notifyItemChanged
                // or notifyDataSetChanged refreshes them.
                itemViewHolder.llPraise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPraiseClick(v, position, resultBean);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Caches the reply row's views so each bind does no id lookups.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            CircleImageView head;   // 头像
            TextView userName;  // 用户姓名
            TextView createdTime;   // 创建时间
            TextView content;   // 动态内容
            LinearLayout llPraise;
            ImageView praiseImg;
            TextView praise;  // 点赞

            public ItemViewHolder(View itemView) {
                super(itemView);
                head = itemView.findViewById(R.id.item_gu_sender_icon_replay);
                userName = itemView.findViewById(R.id.item_gu_name_replay);
                createdTime = itemView.findViewById(R.id.item_gu_time_replay);
                content = itemView.findViewById(R.id.item_gu_content_replay);
                llPraise = itemView.findViewById(R.id.item_cd_praise_ll_replay);
                praiseImg = itemView.findViewById(R.id.item_gu_praise_icon_replay);
                praise = itemView.findViewById(R.id.item_gu_praise_replay);
            }
        }
    }

    /**
     * Callback for a praise tap in a row, given the tapped view, the row position and the row's
     * entity.
     */
    public interface OnItemClickListener<T> {

        void onPraiseClick(View view, int position, T entity);
    }
}

/*
 * Shows a feed of GroupingUpBean posts in a RecyclerView, with each row either a video post or a
 * photo post. getItemViewType returns the bean's source type, and onCreateViewHolder uses it to
 * inflate the video or photo layout. onBindViewHolder then fills the same header and counter
 * fields in both kinds of row. Only the media part differs: a video player or a nine-image grid.
 * Click callbacks go to listener objects supplied through setters. Each callback reads the current
 * field at click time, so the setters may be called before or after rows are bound.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.bean.GroupingUpBean;
import com.mibetia.qdt.utils.DateUtil;
import com.mibetia.qdt.utils.ImageUtil;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CircleImageView;
import com.mibetia.qdt.view.CustomJZVideoPlayerStandard;
import com.mibetia.qdt.view.NineGradeImageLayout;

import java.util.List;

/**
 * 动态RecyclerView适配器
 */

public class GroupingUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    //视频类型动态
    private static final int TYPE_VIDEO = 1;
    //图片类型动态
    private static final int TYPE_IMG = 2;
    /**
     * Receives praise clicks and whole-row clicks. While it is null, taps on a row do nothing.
     */
    private OnItemClickListener<GroupingUpBean> listener;

    /**
     * Handed to each photo row's grid when that row is bound, so setting it later reaches only
     * rows bound afterwards.
     */
    private NineGradeImageLayout.OnItemPictureClickListener pictureClickListener;
    /**
     * Kept as the caller's list, not copied. The item count and view types read it directly, so
     * the caller must follow any change with the matching notify call.
     */
    private List<GroupingUpBean> data;
    private Context context;

    /**
     * The context inflates rows and loads avatars through Glide.
     */
    public GroupingUpAdapter(Context context, List<GroupingUpBean> data) {
        this.context = context;
        this.data = data;

    }

    public void setOnItemClickListener(OnItemClickListener<GroupingUpBean> listener) {
        this.listener = listener;
    }

    public void setPictureClickListener(NineGradeImageLayout.OnItemPictureClickListener pictureClickListener) {
        this.pictureClickListener = pictureClickListener;
    }


    /**
     * viewType comes from getItemViewType. A value of 1 inflates item_grouping_video into a
     * VideoViewHolder, and 2 inflates item_grouping_photo into an ImgViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (TYPE_VIDEO == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_grouping_video, parent, false);
            return new VideoViewHolder(view);
        } else if (TYPE_IMG == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_grouping_photo, parent, false);
            return new ImgViewHolder(view);
        }
        return null;
    }

    /**
     * Chooses the branch by holder class rather than by view type. A holder made for type 1 always
     * arrives here as a VideoViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GroupingUpBean bean = data.get(position);

        if (holder instanceof VideoViewHolder) {

            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.jzVideoPlayerStandard.setUp(bean.getVideoUrl(), 0, "");

            //加载缩略图
            if (!StringUtils.isNullOrEmpty(bean.getVideoThumbnail())) {
                // The thumbnail loads into the player's own thumbImageView, using the player's
                // context. The scale type is then set to crop so the image fills the player frame.
                Glide.with(videoViewHolder.jzVideoPlayerStandard.getContext())
                        .load(bean.getVideoThumbnail()).into(videoViewHolder.jzVideoPlayerStandard.thumbImageView);

                videoViewHolder.jzVideoPlayerStandard.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Clears a recycled row's thumbnail and cancels its pending load.
                Glide.with(videoViewHolder.jzVideoPlayerStandard.getContext()).clear(videoViewHolder.jzVideoPlayerStandard.thumbImageView);
            }
            //头像
            if (!StringUtils.isNullOrEmpty(bean.getHeadIcon())) {
                Glide.with(context).load(bean.getHeadIcon()).into(videoViewHolder.head);
            } else {
                // The default avatar is set explicitly so a recycled row does not keep the
                // previous post's avatar.
                videoViewHolder.head.setImageBitmap(ImageUtil.readBitMap(context, R.drawable.ic_head));
            }

            //内容
            videoViewHolder.userName.setText(!StringUtils.isNullOrEmpty(bean.getRealName()) ? bean.getRealName() : "");
            // The creation time is formatted by DateUtil.getDateMMSS.
            videoViewHolder.createdTime.setText(DateUtil.getDateMMSS(bean.getCreateTime()));
            videoViewHolder.content.setText(bean.getDescription());

            // Counters are formatted with %s, so the getter's value is shown as is. For example, a
            // view count of 12 shows "浏览12次", and 3 comments show "（3）" with full-width
            // parentheses.
            videoViewHolder.readTimes.setText(String.format("浏览%s次", bean.getViewTimes()));
            videoViewHolder.comment.setText(String.format("（%s）", bean.getCommentTimes()));
            //点赞
            if (bean.isPraised()) {
                // The icon is set in both cases on every bind, so a recycled row always shows this
                // bean's praise state.
                videoViewHolder.praiseImg.setImageResource(R.drawable.ic_public_praise);
            } else {
                videoViewHolder.praiseImg.setImageResource(R.drawable.ic_grouping_prise);
            }

            videoViewHolder.praise.setText(String.format("（%s）", bean.getPraiseTimes()));
            //点赞按钮点击
            videoViewHolder.llPraise.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPraiseClick(v, position, bean);
                }
            });

            //条目点击
            videoViewHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position, bean);
                }
            });
            // The comment area is hidden on every bind, whatever the bean holds.
            videoViewHolder.llComment.setVisibility(View.GONE);  //隐藏评论区域

        } else if (holder instanceof ImgViewHolder) {
            ImgViewHolder imgViewHolder = (ImgViewHolder) holder;
            // The grid receives the post's photo URL list, and the grid itself lays out the
            // images.
            imgViewHolder.imageLayout.setUrlList(bean.getPhotoUrls());
            // The row position is part of each image's transition name.
            imgViewHolder.imageLayout.setItemPosition(position);
            // Passes whichever picture listener is set at bind time.
            imgViewHolder.imageLayout.setListener(pictureClickListener);

            //头像
            if (!StringUtils.isNullOrEmpty(bean.getHeadIcon())) {
                Glide.with(context).load(bean.getHeadIcon()).into(imgViewHolder.head);
            } else {
                imgViewHolder.head.setImageBitmap(ImageUtil.readBitMap(context, R.drawable.ic_head));
            }


            //内容
            imgViewHolder.userName.setText(!StringUtils.isNullOrEmpty(bean.getRealName()) ? bean.getRealName() : "");
            imgViewHolder.createdTime.setText(DateUtil.getDateMMSS(bean.getCreateTime()));
            imgViewHolder.content.setText(bean.getDescription());
            imgViewHolder.readTimes.setText(String.format("浏览%s次", bean.getViewTimes()));
            imgViewHolder.comment.setText(String.format("（%s）", bean.getCommentTimes()));

            //点赞
            if (bean.isPraised()) {
                imgViewHolder.praiseImg.setImageResource(R.drawable.ic_public_praise);
            } else {
                imgViewHolder.praiseImg.setImageResource(R.drawable.ic_grouping_prise);
            }


            imgViewHolder.praise.setText(String.format("（%s）", bean.getPraiseTimes()));

            //点赞按钮点击
            imgViewHolder.llPraise.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPraiseClick(v, position, bean);
                }
            });

            //条目点击
            imgViewHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position, bean);
                }
            });
            imgViewHolder.llComment.setVisibility(View.GONE);   //隐藏评论区域

        }

    }


    /**
     * Returns the size of the shared list, so an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The bean's source type is used directly as the view type. It must be 1 or 2 to match a
     * layout in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return data.get(position).getSourceType();
    }


    //视频类型动态条目
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        CustomJZVideoPlayerStandard jzVideoPlayerStandard;
        CircleImageView head;
        TextView userName;
        TextView createdTime;
        TextView content;
        TextView readTimes;
        LinearLayout llComment;
        LinearLayout llPraise;
        ImageView praiseImg;
        TextView comment;
        TextView praise;

        /**
         * Looks up each child once, when the holder is created, so binding does no view searches.
         * The common fields use the same item_gu_* ids as the photo layout.
         */
        public VideoViewHolder(View view) {
            super(view);
            this.jzVideoPlayerStandard = view.findViewById(R.id.jz_video);
            this.head = view.findViewById(R.id.item_gu_sender_icon);
            this.userName = view.findViewById(R.id.item_gu_name);
            this.createdTime = view.findViewById(R.id.item_gu_time);
            this.content = view.findViewById(R.id.item_gu_content);
            this.llComment = view.findViewById(R.id.item_gu_comment_ll);
            this.llPraise = view.findViewById(R.id.item_gu_praise_ll);
            this.praiseImg = view.findViewById(R.id.item_gu_praise_icon);
            this.praise = view.findViewById(R.id.item_gu_praise);
            this.readTimes = view.findViewById(R.id.item_gu_read_times);
            this.comment = view.findViewById(R.id.item_gu_comment);

        }
    }


    //图片类型动态条目
    public class ImgViewHolder extends RecyclerView.ViewHolder {
        NineGradeImageLayout imageLayout;
        CircleImageView head;
        TextView userName;
        TextView createdTime;
        TextView content;
        LinearLayout llComment;
        LinearLayout llPraise;
        ImageView praiseImg;
        TextView comment;
        TextView praise;
        TextView readTimes;

        /**
         * Uses the same item_gu_* ids as the video holder for the shared header and counters, plus
         * layout_nine_grid for the images.
         */
        public ImgViewHolder(View view) {
            super(view);
            this.imageLayout = view.findViewById(R.id.layout_nine_grid);
            this.head = view.findViewById(R.id.item_gu_sender_icon);
            this.userName = view.findViewById(R.id.item_gu_name);
            this.createdTime = view.findViewById(R.id.item_gu_time);
            this.content = view.findViewById(R.id.item_gu_content);
            this.llComment = view.findViewById(R.id.item_gu_comment_ll);
            this.llPraise = view.findViewById(R.id.item_gu_praise_ll);
            this.praiseImg = view.findViewById(R.id.item_gu_praise_icon);
            this.praise = view.findViewById(R.id.item_gu_praise);
            this.readTimes = view.findViewById(R.id.item_gu_read_times);
            this.comment = view.findViewById(R.id.item_gu_comment);

        }
    }

    //接口
    public interface OnItemClickListener<T> {
        //点赞按钮被点击
        void onPraiseClick(View v, int position, T data);

        //条目被点击
        void onItemClick(int position, T data);

    }
}

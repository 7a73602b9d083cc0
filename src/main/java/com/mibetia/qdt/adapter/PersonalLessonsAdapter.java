/*
 * Lists the user's prepared lessons, filling one row per list bean with its title, label, share
 * status, format, page count, size and update time. Each row has four clickable areas: the whole
 * row, share, modify and delete. All four report to one OnItemChildClickListener, which receives a
 * CLICK_* code and the bean and position captured when the row was bound. itemRemoved lets the
 * caller drop an entry and refresh the rows that shift up.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.bean.PrepareLessonsListResp;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.ImageTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PersonalLessonsAdapter extends RecyclerView.Adapter {

    /**
     * Codes sent as clickType to onClickItem: 0 for the row, 1 for share, 2 for modify, 3 for
     * delete.
     */
    public static final int CLICK_ITEM = 0;
    public static final int CLICK_SHARE = 1;
    public static final int CLICK_MODIFY = 2;
    public static final int CLICK_DELETE = 3;
    private Context context;
    /**
     * Holds the caller's list by reference, and itemRemoved removes entries from it in place.
     */
    private List<PrepareLessonsListResp.ResultBean.ListBean> resultBeanList = new ArrayList<>();
    /**
     * Read at click time, so clicks do nothing until a listener is set.
     */
    private OnItemChildClickListener listener;


    public PersonalLessonsAdapter(Context context, List<PrepareLessonsListResp.ResultBean.ListBean> resultBeanList) {
        this.context = context;
        this.resultBeanList = resultBeanList;
    }

    /**
     * item事件点击监听器
     */

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the same layout, whatever viewType is passed in.
        return new PersonalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lessons_personal, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The cast always holds, because onCreateViewHolder creates only PersonalViewHolder.
        final PersonalViewHolder personalViewHolder = (PersonalViewHolder) viewHolder;

        //设置文本左侧图片
        personalViewHolder.tvFormat.setDrawableLeft(context, R.drawable.ic_format, 6);
        // The left icons are applied on every bind, before the text is set.
        personalViewHolder.tvLength.setDrawableLeft(context, R.drawable.ic_lenght, 6);
        personalViewHolder.tvSize.setDrawableLeft(context, R.drawable.ic_size, 6);
        personalViewHolder.tvTime.setDrawableLeft(context, R.drawable.ic_time, 6);

        // The four listeners below capture this bean and position at bind time.
        final PrepareLessonsListResp.ResultBean.ListBean resultBean = resultBeanList.get(position);
        personalViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickItem(view, CLICK_ITEM, resultBean, position);
                }
            }
        });
        personalViewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickItem(view, CLICK_SHARE, resultBean, position);
                }
            }
        });
        personalViewHolder.imgModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickItem(view, CLICK_MODIFY, resultBean, position);
                }
            }
        });
        personalViewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickItem(view, CLICK_DELETE, resultBean, position);
                }
            }
        });

        // The text fields are filled only for a non-null bean. The click listeners above are
        // attached either way.
        if (resultBean != null) {

            personalViewHolder.title.setText(resultBean.getTitle());
            personalViewHolder.tvFormat.setText(resultBean.getFileType());
            personalViewHolder.type.setText(resultBean.getLabel());
            // Unshared lessons show "未分享" in blue with a blue outline. Shared lessons show "已分享"
            // in orange.
            if (!resultBean.isShared()) {
                personalViewHolder.status.setText("未分享");
                personalViewHolder.status.setBackgroundResource(R.drawable.bg_line_blue);
                personalViewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.tv_blue));
            } else {
                personalViewHolder.status.setText("已分享");
                personalViewHolder.status.setBackgroundResource(R.drawable.bg_line_orange);
                personalViewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.orange));
            }
            personalViewHolder.tvLength.setText(String.valueOf(resultBean.getPageCount()));
            // StringUtils.getPrintSize turns the raw file size into readable text.
            personalViewHolder.tvSize.setText(StringUtils.getPrintSize(resultBean.getFileSize()));

            // A new formatter is built on each bind. It uses the default locale and a dotted
            // year.month.day pattern.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            personalViewHolder.tvTime.setText(format.format(resultBean.getUpdateTime()));
        }


    }


    @Override
    public int getItemCount() {
        return resultBeanList.size();
    }

    /**
     * 移除指定位置的条目
     */

    public void itemRemoved(int index) {
        resultBeanList.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, resultBeanList.size() - index);
    }

    private class PersonalViewHolder extends RecyclerView.ViewHolder {

        TextView type;//备课类型
        TextView status;//状态
        TextView title;//备课标题
        ImageTextView tvFormat;//格式
        ImageTextView tvLength;//页数
        ImageTextView tvSize;//大小
        ImageTextView tvTime;//时间

        ImageView imgShare;//分享
        ImageView imgModify;//修改
        ImageView imgDelete;//删除

        public PersonalViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_lessons_title);
            type = view.findViewById(R.id.item_lessons_type);
            status = view.findViewById(R.id.item_lessons_status);

            tvFormat = view.findViewById(R.id.item_lessons_format);
            tvLength = view.findViewById(R.id.item_lessons_length);
            tvSize = view.findViewById(R.id.item_lessons_size);
            tvTime = view.findViewById(R.id.item_lessons_time);

            imgShare = view.findViewById(R.id.item_lessons_share);
            imgModify = view.findViewById(R.id.item_lessons_modify);
            imgDelete = view.findViewById(R.id.item_lessons_delete);
        }
    }

    /**
     * clickType is one of the CLICK_* codes, and pos is the position captured when the row was
     * bound.
     */
    public interface OnItemChildClickListener {
        void onClickItem(View v, int clickType, PrepareLessonsListResp.ResultBean.ListBean data, int pos);
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so holders are not shared between positions.
        return position;
    }

}

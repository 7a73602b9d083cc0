/*
 * Binds a list of lesson entries to RecyclerView rows inflated from item_lessons_public, filling
 * in the title, label, file type, page count, size, creator, update date, and praise and download
 * counts. The adapter keeps the caller's list object itself, so the caller changes that list and
 * then notifies the adapter. Taps on a row and on its praise view go to one optional
 * OnItemChildClickListener, together with a type constant, the bound entry and its position.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.bean.PrepareLessonsListResp.ResultBean;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.ImageTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublicLessonsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's own list object,
     * which getItemCount and onBindViewHolder read directly.
     */
    private List<ResultBean.ListBean> resultBeanList = new ArrayList<>();
    /**
     * Optional; while it is null, the click handlers set in onBindViewHolder do nothing.
     */
    private OnItemChildClickListener listener;

    /**
     * Passed as the type argument of onClickItem, so a single callback can tell which part of a
     * row was tapped.
     */
    public static final int CLICK_ITEM = 0;
    public static final int CLICK_SHARE = 1;
    public static final int CLICK_MODIFY = 2;
    public static final int CLICK_DELETE = 3;
    public static final int CLICK_PRAISE = 4;

    public interface OnItemChildClickListener {
        void onClickItem(View view, int type, ResultBean.ListBean bean, int position);
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.listener = listener;
    }

    public PublicLessonsAdapter(Context ctx, List<ResultBean.ListBean> list) {
        context = ctx;
        resultBeanList = list;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_lessons_public, parent, false);
        return new PublicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PublicViewHolder publicViewHolder = (PublicViewHolder) holder;
        // The icons are set again on every bind rather than once when the holder is created.
        publicViewHolder.tvFormat.setDrawableLeft(context, R.drawable.ic_format, 6);
        publicViewHolder.tvLength.setDrawableLeft(context, R.drawable.ic_lenght, 6);
        publicViewHolder.tvSize.setDrawableLeft(context, R.drawable.ic_size, 6);
        publicViewHolder.tvUser.setDrawableLeft(context, R.drawable.ic_public_personal, 6);
        publicViewHolder.tvPraise.setDrawableLeft(context, R.drawable.ic_public_praise, 6);
        publicViewHolder.tvDownload.setDrawableLeft(context, R.drawable.ic_public_download, 6);

        ResultBean.ListBean publicListBean = resultBeanList.get(position);

        // The anonymous listeners capture this bind's entry and position and are replaced on the
        // next bind, so a click reports the data from the holder's most recent bind.
        publicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickItem(v, CLICK_ITEM, publicListBean, position);
                }
            }
        });

        publicViewHolder.tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickItem(v, CLICK_PRAISE, publicListBean, position);
                }
            }
        });
        // A null entry skips all the text updates, so the holder keeps its previous text; the
        // click listeners above are still attached and would pass null as the bean.
        if (publicListBean != null) {
            publicViewHolder.title.setText(publicListBean.getTitle());
            publicViewHolder.tvFormat.setText(publicListBean.getFileType());
            publicViewHolder.type.setText(publicListBean.getLabel());
            publicViewHolder.tvLength.setText(String.valueOf(publicListBean.getPageCount()));
            publicViewHolder.tvSize.setText(StringUtils.getPrintSize(publicListBean.getFileSize()));
            publicViewHolder.tvUser.setText(publicListBean.getCreator());
            // The pattern yyyy.MM.dd shows only year, month and day joined by dots.
            // DateFormat.format accepts a Date or a Number of milliseconds and throws
            // IllegalArgumentException for any other type.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            publicViewHolder.tvTime.setText(dateFormat.format(publicListBean.getUpdateTime()));
            publicViewHolder.tvPraise.setText(String.valueOf(publicListBean.getPraiseTimes()));
            publicViewHolder.tvDownload.setText(String.valueOf(publicListBean.getDownloadTimes()));

        }
    }

    @Override
    public int getItemCount() {
        return resultBeanList.size();
    }

    /**
     * Looks up the row's views once, when the holder is created; the six ImageTextView fields are
     * the ones given left-side icons in onBindViewHolder.
     */
    private class PublicViewHolder extends RecyclerView.ViewHolder {
        TextView title, type, tvTime;
        ImageTextView tvFormat, tvLength, tvSize, tvUser, tvPraise, tvDownload;

        public PublicViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_lessons_title);
            type = itemView.findViewById(R.id.item_lessons_type);
            tvTime = itemView.findViewById(R.id.item_lessons_time);
            tvFormat = itemView.findViewById(R.id.item_lessons_format);
            tvLength = itemView.findViewById(R.id.item_lessons_length);
            tvSize = itemView.findViewById(R.id.item_lessons_size);
            tvUser = itemView.findViewById(R.id.item_lessons_user);
            tvPraise = itemView.findViewById(R.id.item_lessons_praise);
            tvDownload = itemView.findViewById(R.id.item_lessons_download);

        }
    }

    /**
     * Returning the position makes each row its own view type. RecyclerView pools holders per
     * type, so a holder created for position 3 is reused only at position 3, and every distinct
     * position inflates its own row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}

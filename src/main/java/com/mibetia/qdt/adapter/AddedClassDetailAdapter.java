/*
 * Lists class members with avatars and filters them by name. The constructor makes the given list
 * both the full source and the visible list. getFilter matches the query against each user name,
 * publishResults swaps in the matching list and redraws, and binding reads only the visible list.
 * Teachers get a suffix on their shown name, avatars load through Glide when a url is present, and
 * a row click goes to the listener with the row's position and item.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.bean.ClassroomUserResp;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AddedClassDetailAdapter extends RecyclerView.Adapter<AddedClassDetailAdapter.ViewHolder> implements Filterable {

    /**
     * Full source list; filtering reads it but never changes it.
     */
    private List<ClassroomUserResp.ResultBean.UserListBean> data = new ArrayList<>();
    /**
     * Visible list, first the same object as data, replaced by each filter run.
     */
    private List<ClassroomUserResp.ResultBean.UserListBean> mFilterList = new ArrayList<>();
    private Context context;
    private OnItemClickListener<ClassroomUserResp.ResultBean.UserListBean> itemClickListener;

    public AddedClassDetailAdapter(Context context, List<ClassroomUserResp.ResultBean.UserListBean> data) {
        this.context = context;
        this.data = data;
        mFilterList = data;
    }

    public void setOnClassItemClickListener(OnItemClickListener<ClassroomUserResp.ResultBean.UserListBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public AddedClassDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_student, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ClassroomUserResp.ResultBean.UserListBean resultBean = mFilterList.get(position);
        if (resultBean != null) {
            String userName = resultBean.getUserName();
            // A user type of 3 gets the （老师） suffix; it is only shown, because the filter matches
            // against the raw user name.
            if (resultBean.getUserType() == 3) {
                userName = userName + "（老师）";
            }
            holder.userName.setText(userName);
            // With no avatar url the default head drawable is set, which also replaces any image
            // left from an earlier bind.
            if(!StringUtils.isNullOrEmpty(resultBean.getHeadIcon())){
                // Glide loads the image asynchronously into the view, using the context passed to
                // the constructor.
                Glide.with(context).load(resultBean.getHeadIcon()).into(holder.userIcon);
            }else{
                holder.userIcon.setImageResource(R.drawable.ic_head);
            }

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is the index in the filtered list at bind time.
                        itemClickListener.onItemClick(position, resultBean);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        CircleImageView userIcon;
        TextView userName;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.ll_added_class_detail);
            userIcon = itemView.findViewById(R.id.item_acs_headicon);
            userName = itemView.findViewById(R.id.item_acs_name);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();

                // Runs on a worker thread: the result is built here and shown only in publishResults.
                List<ClassroomUserResp.ResultBean.UserListBean> resultList;
                // An empty query restores the source list object itself.
                if (charString.isEmpty()) {
                    resultList = data;
                } else {
                    List<ClassroomUserResp.ResultBean.UserListBean> filteredList = new ArrayList<>();
                    for (ClassroomUserResp.ResultBean.UserListBean userListBean : data) {

                        String userName = userListBean.getUserName();

                        // Case-sensitive substring match on the raw name: the query "an" matches
                        // "Dan", but "AN" does not.
                        if (userName.contains(charString)) {
                            filteredList.add(userListBean);
                        }
                    }
                    resultList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter delivers this on the main thread, where swapping the list and notifying
                // belong.
                mFilterList = (List<ClassroomUserResp.ResultBean.UserListBean>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T bean);

    }

}

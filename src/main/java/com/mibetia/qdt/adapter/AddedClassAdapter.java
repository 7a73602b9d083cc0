/*
 * Lists joined classrooms in a RecyclerView and filters them by text. The constructor makes the
 * given list both the full source and the visible list. getFilter builds a subset of the source by
 * matching the query against school, grade and class name joined together, and publishResults
 * swaps in that subset and redraws. Binding and the count read only the visible list, and a row
 * click goes to the listener set through setOnClassItemClickListener with the row's position and
 * item.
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

import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.bean.AddedClassroomListResp;
import com.mibetia.qdt.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AddedClassAdapter extends RecyclerView.Adapter<AddedClassAdapter.ViewHolder> implements Filterable {

    /**
     * Full source list; filtering reads it but never changes it.
     */
    private List<AddedClassroomListResp.ResultBean> data = new ArrayList<>();
    /**
     * Visible list used by binding and getItemCount; it starts as the same list object as data and
     * is replaced after each filter run.
     */
    private List<AddedClassroomListResp.ResultBean> mFilterList = new ArrayList<>();
    private   Context context;
    private OnItemClickListener<AddedClassroomListResp.ResultBean> itemClickListener;

    public AddedClassAdapter(Context context, List<AddedClassroomListResp.ResultBean> data) {
        this.context=context;
        this.data = data;
        mFilterList = data;
    }

    public void setOnClassItemClickListener(OnItemClickListener<AddedClassroomListResp.ResultBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public AddedClassAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_added_class, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The position indexes the filtered list, not data, so it agrees with getItemCount.
        final AddedClassroomListResp.ResultBean resultBean = mFilterList.get(position);
        if (resultBean != null) {
            // The name parts are joined with no separator, the same key the filter matches
            // against: school "A", grade "B" and class "C" show as "ABC".
            String classInfo = resultBean.getSchoolName()+resultBean.getGradeName()+resultBean.getName();
            holder.classTitle.setText(classInfo);
            String msg = "班级人数："+resultBean.getAllCount()+"人";
            holder.classMsg.setText(msg);
            // A null item is skipped, so its holder keeps whatever it showed before.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position passed is the index in the filtered list at bind time.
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
        CircleImageView classIcon;
        TextView classTitle;
        TextView classMsg;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.ll_added_class);
            classIcon = itemView.findViewById(R.id.added_class_icon);
            classTitle = itemView.findViewById(R.id.added_class_title);
            classMsg = itemView.findViewById(R.id.added_class_msg);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();

                // Runs on a worker thread: the result is built here and shown only in publishResults.
                List<AddedClassroomListResp.ResultBean> resultList;
                // An empty query restores the source list object itself rather than a copy.
                if (charString.isEmpty()) {
                    resultList = data;
                } else {
                    List<AddedClassroomListResp.ResultBean> filteredList = new ArrayList<>();
                    for (AddedClassroomListResp.ResultBean classroomListBean : data) {

                        String className = classroomListBean.getSchoolName()+classroomListBean.getGradeName()+classroomListBean.getName();

                        // Plain case-sensitive substring match: against "ABC", the query "BC"
                        // matches and "bc" does not.
                        if (className.contains(charString)) {
                            filteredList.add(classroomListBean);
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
                // Filter delivers this on the main thread, so the list swap and the notify happen
                // where the RecyclerView reads them.
                mFilterList = (List<AddedClassroomListResp.ResultBean>) filterResults.values;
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
        // Returning the position gives each row its own view type, so a holder is reused only for
        // the same position.
        return position;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T bean);

    }

}

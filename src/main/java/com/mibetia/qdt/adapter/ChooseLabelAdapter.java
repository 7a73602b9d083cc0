/*
 * Shows labels as toggle chips. A click flips the item's checked flag in place and hands the whole
 * list to the listener set through setOnItemCheckedClickListener. The row is then rebound so it
 * switches between the orange checked style and the white unchecked style. The checked state lives
 * on the shared beans, so the caller's list reflects every toggle.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.bean.GroupingUpLabelResp;

import java.util.ArrayList;
import java.util.List;

public class ChooseLabelAdapter extends RecyclerView.Adapter<ChooseLabelAdapter.ViewHolder> {

    private List<GroupingUpLabelResp.ResultBean> data = new ArrayList<>();
    private Context context;
    private OnCheckedChangeListener<GroupingUpLabelResp.ResultBean> onCheckedChangeListener;

    public ChooseLabelAdapter(Context context, List<GroupingUpLabelResp.ResultBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnItemCheckedClickListener(OnCheckedChangeListener<GroupingUpLabelResp.ResultBean> onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The colours come only from the bean's flag, so a rebound row always matches its state.
        final GroupingUpLabelResp.ResultBean bean = data.get(position);
        holder.tvLabelName.setText(bean.getLabel());

        if (bean.isChecked()) {
            holder.tvLabelName.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tvLabelName.setBackgroundResource(R.drawable.bg_orange_radius_3);
        } else {
            holder.tvLabelName.setBackgroundResource(R.color.white);
            holder.tvLabelName.setTextColor(ContextCompat.getColor(context, R.color.tv_52));
        }

        // Flips the flag and notifies before redrawing; the listener gets the full list rather
        // than only the changed item, so it can read every checked label.
        holder.tvLabelName.setOnClickListener(v -> {

            if (bean.isChecked()) {
                bean.setChecked(false);
            } else {
                bean.setChecked(true);
            }

            if (onCheckedChangeListener != null)
                onCheckedChangeListener.onCheckedChanged(position, data);
            // Rebinds only this row to apply the new colours.
            notifyItemChanged(position);

        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabelName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLabelName = itemView.findViewById(R.id.item_label_name);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }

    public interface OnCheckedChangeListener<T> {
        void onCheckedChanged(int position, List<T> beans);
    }

}

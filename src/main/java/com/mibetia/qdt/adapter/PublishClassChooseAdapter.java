package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.utils.StringUtils;

import java.util.List;

/**
 * The classes to publish to, one check box each (the caller lays them out three per row). A toggle
 * sets the bean's checked flag, then the listener gets the whole list.
 */
public class PublishClassChooseAdapter extends RecyclerView.Adapter<PublishClassChooseAdapter.ViewHolder> {

    private Context context;
    private List<CheckLoginResp.ResultBean.ClassroomListBean> data;
    private OnCheckedChangeListener<CheckLoginResp.ResultBean.ClassroomListBean> onCheckedChangeListener;

    public PublishClassChooseAdapter(Context context, List<CheckLoginResp.ResultBean.ClassroomListBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnItemCheckedClickListener(OnCheckedChangeListener<CheckLoginResp.ResultBean.ClassroomListBean> onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_classroom_choose, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CheckLoginResp.ResultBean.ClassroomListBean bean = data.get(position);
        String gradeName = StringUtils.isNullOrEmpty(bean.getGradeName()) ? "" : bean.getGradeName();
        holder.cbClassRoom.setText(gradeName + bean.getClassName());
        // The listener is removed while the bean's state is shown, so a rebind reports nothing.
        holder.cbClassRoom.setOnCheckedChangeListener(null);
        holder.cbClassRoom.setChecked(bean.isChecked());
        holder.cbClassRoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                bean.setChecked(isChecked);
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(holder.getAdapterPosition(), isChecked, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbClassRoom;

        public ViewHolder(View itemView) {
            super(itemView);
            cbClassRoom = itemView.findViewById(R.id.item_classroom_cb);
        }
    }

    public interface OnCheckedChangeListener<T> {
        void onCheckedChanged(int position, boolean isChecked, List<T> list);
    }
}

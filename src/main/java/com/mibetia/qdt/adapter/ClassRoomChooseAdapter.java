/*
 * Shows classroom beans as check boxes in a RecyclerView, with each bean's checked flag as the
 * state each box displays. Binding shows the bean's flag while no listener is attached, then
 * attaches a listener that writes the new state back into the bean before calling the optional
 * outside listener. That listener gets the adapter position, the new state and the full list.
 * Because the list is shared with the caller, the caller can read every checked bean from that
 * same list after any toggle.
 */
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
 * One check box per classroom. The box shows each bean's checked flag; a toggle sets the flag,
 * then the listener gets the whole list.
 */
public class ClassRoomChooseAdapter<T extends CheckLoginResp.ResultBean.ClassroomListBean>
        extends RecyclerView.Adapter<ClassRoomChooseAdapter.ViewHolder> {

    /**
     * Used only to inflate rows.
     */
    private Context context;
    private List<T> data;
    /**
     * Optional; while it is null, a toggle only updates the bean.
     */
    private OnCheckedChangeListener<T> onCheckedChangeListener;

    /**
     * The list is held by reference, so the caller's later changes show after notifyDataSetChanged.
     */
    public ClassRoomChooseAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener<T> onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_classroom_choose, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The bean is captured for the listener below, so a toggle writes into the bean bound
        // here; a later rebind replaces the listener with one for the new bean.
        final T bean = data.get(position);
        // A null or empty grade name becomes "", so the label is just the class name; otherwise
        // the grade is put directly before the class name with no space.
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
                    // The position is read at toggle time, not taken from the bind, so it stays
                    // right after rows move; RecyclerView gives NO_POSITION (-1) if the holder is
                    // no longer bound to an item.
                    onCheckedChangeListener.onCheckedChanged(holder.getAdapterPosition(), isChecked, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbClassRoom;

        public ViewHolder(View itemView) {
            super(itemView);
            cbClassRoom = itemView.findViewById(R.id.item_classroom_cb);
        }
    }

    /**
     * The list passed back is the adapter's own list, so the beans' checked flags in it already
     * include this toggle.
     */
    public interface OnCheckedChangeListener<T> {
        void onCheckedChanged(int position, boolean isChecked, List<T> list);
    }
}

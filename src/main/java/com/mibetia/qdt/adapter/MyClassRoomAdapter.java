/*
 * Lists classroom names, one TextView row per string in the given list. Because getItemViewType
 * returns the position, each position is its own view type, so a row's holder is never reused at
 * another position.
 */
package com.mibetia.qdt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;

import java.util.ArrayList;
import java.util.List;

public class MyClassRoomAdapter extends RecyclerView.Adapter<MyClassRoomAdapter.ViewHolder> {
    /**
     * The empty default is replaced by the constructor argument, which is kept without copying.
     */
    private List<String> classroomList = new ArrayList<>();

    public MyClassRoomAdapter(List<String> list) {
        this.classroomList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent means the layout_ attributes on the row's root view are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_my_class_room, null,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        String room=classroomList.get(position);
        viewHolder.classRoomName.setText(room);
    }

    @Override
    public int getItemCount() {
        return classroomList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives every position its own view type, so a holder is created for each distinct row.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView classRoomName;//教室名称

        public ViewHolder(View v){
            super(v);
            classRoomName=v.findViewById(R.id.item_my_class_room_name);

        }
    }
}

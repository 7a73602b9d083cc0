/*
 * Supplies grade names to a spinner-style list through BaseQdtAdapter. The holder from
 * createdHolder inflates item_textview once in createdView. refreshData then sets that TextView
 * from getItem(position).getName(). getSelectItemPosition finds the row for a stored grade id by
 * comparing the id string with each bean's id turned into a string.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseQdtAdapter;
import com.mibetia.qdt.protocol.bean.GradeBean;
import com.mibetia.qdt.utils.StringUtils;

import java.util.List;

/**
 * 适配器
 */

public class PersonalGradeSpinnerAdapter extends BaseQdtAdapter<GradeBean> {

    /**
     * The same list is passed to the superclass and kept here for the id search.
     */
    private List<GradeBean> data;

    public PersonalGradeSpinnerAdapter(Context context, List<GradeBean> data) {
        super(context, data);
        this.data = data;
    }

    @Override
    protected ViewHolder createdHolder() {
        // The anonymous holder keeps the TextView found in createdView so refreshData can update
        // it without searching again.
        return new ViewHolder() {
            TextView textView;

            @Override
            protected View createdView(Context context, ViewGroup parent) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_textview, null);
                textView = view.findViewById(R.id.tv_name);
                return view;
            }

            @Override
            protected void refreshData(Context context, View view, int position) {
                GradeBean item = getItem(position);
                // When getItem returns null, the row's text is left as it was.
                if (item != null) {
                    textView.setText(item.getName());
                }
            }
        };
    }

    /**
     * 默认选中
     */

    public int getSelectItemPosition(String id) {
        // A null or empty id returns -1 without scanning the list.
        if(StringUtils.isNullOrEmpty(id)){
            return -1;
        }
        // Returns the last index whose id matches, or -1 when nothing matches.
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            // String.valueOf lets a numeric id match its text form. For example, id "5" matches a
            // bean whose getId() is 5.
            if (id.equals(String.valueOf(data.get(i).getId()))) {
                position = i;
            }
        }
        return position;
    }
}

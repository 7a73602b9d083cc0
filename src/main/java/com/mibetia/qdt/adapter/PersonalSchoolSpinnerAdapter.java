/*
 * Supplies school names to a spinner-style list through BaseQdtAdapter. The holder from
 * createdHolder inflates item_textview once and fills its TextView from
 * getItem(position).getSchoolName(). getSelectItemPosition finds the row whose bean id equals a
 * stored id string, so that row can be preselected.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseQdtAdapter;
import com.mibetia.qdt.protocol.bean.SchoolListResp;

import java.util.List;

/**
 * 适配器
 */

public class PersonalSchoolSpinnerAdapter extends BaseQdtAdapter<SchoolListResp.ResultBean> {

    /**
     * The same list is passed to the superclass and kept here for the id search.
     */
    private List<SchoolListResp.ResultBean> data;

    public PersonalSchoolSpinnerAdapter(Context context, List<SchoolListResp.ResultBean> data) {
        super(context, data);
        this.data = data;
    }

    @Override
    protected ViewHolder createdHolder() {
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
                // When getItem returns null, the row's text is left unchanged.
                SchoolListResp.ResultBean item = getItem(position);
                if (item != null) {
                    textView.setText(item.getSchoolName());
                }
            }
        };
    }

    /**
     * 默认选中
     */

    public int getSelectItemPosition(String id) {
        // Starts at 0, so an id with no match selects the first row. A later match overwrites an
        // earlier one. For example, with ids a, b, b, searching "b" returns 2.
        int position = 0;
        for (int i = 0; i < data.size(); i++) {
            if (id.equals(data.get(i).getId())) {
                position = i;
            }
        }
        return position;
    }
}

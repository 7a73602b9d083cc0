/*
 * Supplies subject names to a spinner-style list through BaseQdtAdapter. The holder inflates
 * item_textview once and sets its TextView from getItem(position).getName(). getSelectItemPosition
 * maps an integer subject code to the row whose bean has that code, so it can be preselected.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseQdtAdapter;
import com.mibetia.qdt.protocol.bean.Subject;

import java.util.List;

/**
 * 适配器
 */

public class PersonalSubjectSpinnerAdapter extends BaseQdtAdapter<Subject> {

    /**
     * The same list is passed to the superclass and kept here for the code search.
     */
    private List<Subject> data;

    public PersonalSubjectSpinnerAdapter(Context context, List<Subject> data) {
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
                // When getItem returns null, the row keeps its previous text.
                Subject item = getItem(position);
                if (item != null) {
                    textView.setText(item.getName());
                }
            }
        };
    }

    /**
     * 默认选中
     */

    public int getSelectItemPosition(int subject) {
        // Defaults to 0, so an unknown code selects the first row. With duplicate codes, the last
        // match wins. For example, codes 3, 7, 7 searched with 7 return 2.
        int position = 0;
        for (int i = 0; i < data.size(); i++) {
            if (subject == data.get(i).getSubject()) {
                position = i;
            }
        }
        return position;
    }
}

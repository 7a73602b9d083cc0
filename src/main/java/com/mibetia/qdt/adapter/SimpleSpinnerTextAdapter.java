/*
 * Shows a list of strings, one per row, through the BaseQdtAdapter holder scheme. createdHolder
 * supplies a holder that inflates item_textview once in createdView and writes the item's text in
 * refreshData.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseQdtAdapter;

import java.util.List;

/**
 * 数据是字符串的时候，使用它
 */

public class SimpleSpinnerTextAdapter extends BaseQdtAdapter<String> {

    /**
     * This is the same list object that is handed to the superclass constructor.
     */
    private List<String> data;

    public SimpleSpinnerTextAdapter(Context context, List<String> data) {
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
                // A null item skips setText, so the TextView keeps whatever text it already shows.
                String name = getItem(position);
                if (name != null){
                    textView.setText(name);
                }
            }
        };
    }


}

// Stand-in for the DropDownMenu filter library's SingleListView (com.baiiu.filter.typeview): a
// single-choice ListView over a SimpleTextAdapter that reports the tapped item.
package com.baiiu.filter.typeview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baiiu.filter.adapter.SimpleTextAdapter;
import com.baiiu.filter.interfaces.OnFilterItemClickListener;

import java.util.List;

public class SingleListView<T> extends ListView {

    private SimpleTextAdapter<T> textAdapter;
    private OnFilterItemClickListener<T> itemClickListener;

    public SingleListView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setBackgroundColor(Color.WHITE);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stub passes on every tap, even one that quickly follows another. The
                // library's list drops a tap that comes too soon after the last one.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(textAdapter.getItem(position));
                }
            }
        });
    }

    public SingleListView<T> adapter(SimpleTextAdapter<T> adapter) {
        textAdapter = adapter;
        setAdapter(adapter);
        return this;
    }

    public SingleListView<T> onItemClick(OnFilterItemClickListener<T> listener) {
        itemClickListener = listener;
        return this;
    }

    /** Shows list with the row at checkedPosition checked. */
    public void setList(List<T> list, int checkedPosition) {
        textAdapter.setList(list);
        setItemChecked(checkedPosition, true);
    }
}

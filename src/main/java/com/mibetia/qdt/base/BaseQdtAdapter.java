/*
 * Base adapter for list widgets: it serves items from a list kept by reference and leaves row
 * building to a ViewHolder that each subclass supplies. When no recycled view is offered, getView
 * creates a holder and its row and stores the holder as the row's tag. It then calls refreshData
 * every time, so each row, new or reused, is rebound for its position.
 */
package com.mibetia.qdt.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQdtAdapter<T> extends BaseAdapter {
    
    private Context context;

    private List<T> data = new ArrayList<>();

    public BaseQdtAdapter(Context context, List<T> data) {
        this.context = context;

        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        ViewHolder vh = null;
        if (convertView == null) {
            vh = createdHolder();
            rowView = vh.createdView(context,parent);
            rowView.setTag(vh);
        } else {
            // A recycled row must have been built by this adapter, because its tag is cast back to
            // ViewHolder.
            vh = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }
        vh.refreshData(context,rowView,position);
        return rowView;
    }
    
    protected abstract ViewHolder createdHolder();

    public abstract class ViewHolder{
        protected ViewHolder() {}

        protected abstract View createdView(Context ctx, ViewGroup parent);
        protected abstract void refreshData(Context ctx,View view, int position);
    }
}

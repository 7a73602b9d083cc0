// Stand-in for the DropDownMenu filter library's OnFilterItemClickListener
// (com.baiiu.filter.interfaces): told which item of a filter list was tapped.
package com.baiiu.filter.interfaces;

public interface OnFilterItemClickListener<T> {
    void onItemClick(T item);
}

package com.mibetia.qdt.adapter;

import android.content.Context;

import com.mibetia.qdt.protocol.bean.CheckLoginResp;

import java.util.List;

/**
 * The classes to publish to, one check box each (the caller lays them out three per row).
 */
public class PublishClassChooseAdapter extends ClassRoomChooseAdapter<CheckLoginResp.ResultBean.ClassroomListBean> {

    public PublishClassChooseAdapter(Context context, List<CheckLoginResp.ResultBean.ClassroomListBean> data) {
        super(context, data);
    }

    public void setOnItemCheckedClickListener(OnCheckedChangeListener<CheckLoginResp.ResultBean.ClassroomListBean> onCheckedChangeListener) {
        setOnCheckedChangeListener(onCheckedChangeListener);
    }
}

/*
 * Binds each unpublished course to a list row whose sources and papers are split into three
 * phases: before, in and after class. For each phase, onBindViewHolder takes the merged items with
 * that phase's property value, groups them by label into counted tags in a TagFlowLayout, and
 * shows a publish or a cancel button based on the course's status flag for that phase. Clicks do
 * no work here. They go to an OnItemCourseClickListener with the course or phase list, a phase key
 * and the bound position. getResIdFromLabel picks each tag's icon.
 */
package com.mibetia.qdt.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.protocol.bean.CourseNotPublishResp;
import com.mibetia.qdt.utils.DateUtil;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.ImageTextView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns each course entry into one row. The views prefixed b, i and a show the before, in and
 * after phases. All per-row state is rebuilt on every bind, and the adapter keeps no state between
 * binds other than the list and the listener.
 */
public class CourseNotPublishAdapter extends RecyclerView.Adapter<CourseNotPublishAdapter.ViewHolder> {

    //全部
    private static final String PROPERTY_ALL = "all";
    //课前
    private static final String PROPERTY_BEFORE = "before";
    //课中
    private static final String PROPERTY_IN = "in";
    //课后
    private static final String PROPERTY_AFTER = "after";
    /**
     * Holds the caller's list by reference, because the constructor assigns it directly. The empty
     * default is always replaced by the constructor. Changes the caller makes to the list appear
     * once the caller notifies the adapter.
     */
    private List<CourseNotPublishResp.ResultBean.ListBean> notPublishList = new ArrayList<>();

    public CourseNotPublishAdapter(List<CourseNotPublishResp.ResultBean.ListBean> notPublishList) {
        super();
        this.notPublishList = notPublishList;
    }

    /**
     * Optional. Every click handler reads this field when the click happens, not when the row is
     * bound. A listener set after rows are bound still gets their clicks, and while it is null,
     * taps do nothing.
     */
    private OnItemCourseClickListener<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> listener;

    public void setListener(OnItemCourseClickListener<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params. RecyclerView then attaches the view itself, which it requires.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetia.qdt.R.layout.item_course_not_publish, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        // The handlers below capture this position and listBean, so each callback reports the
        // index and data of the bind that created it.
        final CourseNotPublishResp.ResultBean.ListBean listBean = notPublishList.get(position);

        // A null entry skips the whole bind and leaves the holder's views as they were.
        if (listBean != null) {

            // The delete icon cancels the course as a whole by sending PROPERTY_ALL instead of a
            // single phase key.
            viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClickCancel(listBean.getId(), PROPERTY_ALL, position);
                }
            });

            viewHolder.title.setText(listBean.getName());

            // getTime() passes the creation time as epoch milliseconds to DateUtil.getDateMinute,
            // and the formatted result follows the fixed prefix.
            viewHolder.time.setText("创建时间：" + DateUtil.getDateMinute(listBean.getCreateTime().getTime()));

            // Shows the subject name and the creator joined by a double dash. A null part is
            // written out by Java string concatenation as the text null.
            String creatorStr=listBean.getSubjectName()+"——"+listBean.getCreator();
            viewHolder.creator.setText(creatorStr);

            // Sources come first, then papers, in one list. Either list may be null and is then
            // skipped, so the merged list holds between zero and both lists' items.
            List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> list = new ArrayList<>();

            if (listBean.getSourceList() != null) list.addAll(listBean.getSourceList());
            if (listBean.getPaperList() != null) list.addAll(listBean.getPaperList());


            // Kept final so the three phase-row click handlers can pass the course name as the
            // title.
            final String title = listBean.getName();



            if (list.size() > 0) {

                final List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> before = new ArrayList<>();
                final List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> in = new ArrayList<>();
                final List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> after = new ArrayList<>();

                // Each item is compared against the three phase constants. Calling equals on the
                // constant means a null property just matches nothing. An item whose property is
                // none of the three joins no phase. It still counts toward the size check above,
                // so if every item has such a property, all three phases show zero.
                for (CourseNotPublishResp.ResultBean.ListBean.SourceListBean sourceListBean : list) {

                    if (PROPERTY_BEFORE.equals(sourceListBean.getProperty()))
                        before.add(sourceListBean);
                    if (PROPERTY_IN.equals(sourceListBean.getProperty()))
                        in.add(sourceListBean);
                    if (PROPERTY_AFTER.equals(sourceListBean.getProperty()))
                        after.add(sourceListBean);
                }

                if (before.size() > 0) {

                    // Groups this phase's items by label. For example, two items labelled 课件 plus
                    // one with no label and no file URL give {课件: 2, 练习: 1}. That becomes the
                    // count text 共3份内容 and the tags 课件（2） and 练习（1）.
                    Map<String, List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean>> typeBefore = new HashMap<>();

                    for (CourseNotPublishResp.ResultBean.ListBean.SourceListBean sourceListBean : before) {

                        String label = sourceListBean.getLabel();

                        // An item is filed as 练习 only when both its label and its file URL are
                        // null or empty. If the label is empty but a file URL exists, the label is
                        // kept as it is and becomes its own group key. HashMap accepts that key
                        // even when it is null.
                        if (StringUtils.isNullOrEmpty(label) && StringUtils.isNullOrEmpty(sourceListBean.getFileUrl())) {

                            label = "练习";
                        }

                        // Existing groups keep the same list instance and grow in place. A new
                        // label starts a one-item list, so every list in the map has at least one
                        // item.
                        if (typeBefore.containsKey(label)) {

                            List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceListBeans = typeBefore.get(label);

                            sourceListBeans.add(sourceListBean);

                            typeBefore.put(label, sourceListBeans);

                        } else {

                            List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceListBeans = new ArrayList<>();

                            sourceListBeans.add(sourceListBean);

                            typeBefore.put(label, sourceListBeans);
                        }
                    }

                    // The count is the number of items in this phase, not the number of label
                    // groups. For example, three items under two labels still read 共3份内容.
                    viewHolder.bCount.setText("共" + before.size() + "份内容");

                    // A phase with content removes its time view entirely (GONE). An empty phase
                    // below uses INVISIBLE instead, which keeps the view's space.
                    viewHolder.bTime.setVisibility(View.GONE);

                    if (typeBefore.size() > 0) {

                        final List<LabelItem> labelItems = new ArrayList<>();

                        // HashMap iteration order does not follow insertion or label order. The
                        // tag order can therefore differ from the order of the items in the
                        // response.
                        for (Map.Entry<String, List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean>> stringListEntry : typeBefore.entrySet()) {

                            String key = stringListEntry.getKey();

                            List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> value = stringListEntry.getValue();

                            // Each tag stores its label, the size of its group and the icon chosen
                            // by getResIdFromLabel for that label.
                            labelItems.add(new LabelItem(key, value.size(), getResIdFromLabel(key)));
                        }

                        // A new TagAdapter is set on every bind, so tags from an earlier bind of
                        // this holder are replaced rather than added to.
                        viewHolder.bfl.setAdapter(new TagAdapter<LabelItem>(labelItems) {
                            @Override
                            public View getView(FlowLayout parent, int position, LabelItem item) {
                                View view = LayoutInflater.from(parent.getContext()).inflate(com.mibetia.qdt.R.layout.item_img_textview, parent, false);
                                ImageTextView imgTv = view.findViewById(com.mibetia.qdt.R.id.item_img_tv);
                                // The label and count are joined with full-width parentheses. For
                                // example, label 微课 with four items shows 微课（4）.
                                imgTv.setText(item.getLabel() + "（" + item.getCount() + "）");
                                imgTv.setDrawableLeft(parent.getContext(), item.getResId(), 2);
                                return view;
                            }
                        });

                    } else {

                        viewHolder.bfl.removeAllViews();
                    }

                    // The phase's status flag picks which single button shows. When the flag is
                    // false the phase is unpublished, so publish appears and cancel hides. When it
                    // is true, cancel appears instead. The other button is always hidden, so a
                    // recycled row never shows both.
                    if (!listBean.isBeforeStatu()) {

                        viewHolder.bPublish.setVisibility(View.VISIBLE);
                        viewHolder.bCancel.setVisibility(View.GONE);
                        viewHolder.bPublish.setDrawableLeft(viewHolder.itemView.getContext(), com.mibetia.qdt.R.drawable.ic_publish_1, 2);
                        viewHolder.bPublish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {

                                    // Publishing passes the whole course, a fixed title text for
                                    // the before phase, the bound position and PROPERTY_BEFORE.
                                    // The listener decides what to do with them.
                                    listener.onClickPublish(listBean, "发布-课前预习", position, PROPERTY_BEFORE);
                                }
                            }
                        });

                    } else {

                        viewHolder.bPublish.setVisibility(View.GONE);
                        viewHolder.bCancel.setVisibility(View.VISIBLE);
                        viewHolder.bCancel.setDrawableLeft(viewHolder.itemView.getContext(), com.mibetia.qdt.R.drawable.ic_p_cancel, 2);
                        viewHolder.bCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (listener != null) {

                                    // Cancelling one phase sends only the course id with
                                    // PROPERTY_BEFORE, unlike the delete icon, which sends
                                    // PROPERTY_ALL.
                                    listener.onClickCancel(listBean.getId(), PROPERTY_BEFORE, position);
                                }
                            }
                        });
                    }

                } else {

                    viewHolder.bCount.setText("共0份内容");

                    viewHolder.bTime.setVisibility(View.INVISIBLE);

                    viewHolder.bfl.removeAllViews();

                    // Nothing to publish or cancel in an empty phase.
                    viewHolder.bPublish.setVisibility(View.GONE);
                    viewHolder.bCancel.setVisibility(View.GONE);
                }

                // This click handler is set whether or not the before phase has items. On an empty
                // phase, the listener receives the empty before list together with the course name
                // and position.
                viewHolder.bLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {

                            listener.onClickBefore(before, title, position);
                        }
                    }
                });


                // The in phase repeats the before-phase steps with the i-prefixed views, the in
                // list, isInStatu, its own publish title and PROPERTY_IN.
                if (in.size() > 0) {

                    Map<String, List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean>> typeIn = new HashMap<>();

                    for (CourseNotPublishResp.ResultBean.ListBean.SourceListBean sourceListBean : in) {

                        String label = sourceListBean.getLabel();

                        if (StringUtils.isNullOrEmpty(label) && StringUtils.isNullOrEmpty(sourceListBean.getFileUrl())) {

                            label = "练习";
                        }

                        if (typeIn.containsKey(label)) {

                            List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceListBeans = typeIn.get(label);

                            sourceListBeans.add(sourceListBean);

                            typeIn.put(label, sourceListBeans);

                        } else {

                            List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceListBeans = new ArrayList<>();

                            sourceListBeans.add(sourceListBean);

                            typeIn.put(label, sourceListBeans);
                        }
                    }

                    viewHolder.iCount.setText("共" + in.size() + "份内容");

                    viewHolder.iTime.setVisibility(View.GONE);

                    if (typeIn.size() > 0) {

                        final List<LabelItem> labelItems = new ArrayList<>();

                        for (Map.Entry<String, List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean>> stringListEntry : typeIn.entrySet()) {

                            String key = stringListEntry.getKey();

                            List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> value = stringListEntry.getValue();

                            labelItems.add(new LabelItem(key, value.size(), getResIdFromLabel(key)));
                        }

                        viewHolder.ifl.setAdapter(new TagAdapter<LabelItem>(labelItems) {
                            @Override
                            public View getView(FlowLayout parent, int position, LabelItem item) {
                                View view = LayoutInflater.from(parent.getContext()).inflate(com.mibetia.qdt.R.layout.item_img_textview, parent, false);
                                ImageTextView imgTv = view.findViewById(com.mibetia.qdt.R.id.item_img_tv);
                                imgTv.setText(item.getLabel() + "（" + item.getCount() + "）");
                                imgTv.setDrawableLeft(parent.getContext(), item.getResId(), 2);
                                return view;
                            }
                        });

                    } else {

                        viewHolder.ifl.removeAllViews();
                    }

                    if (!listBean.isInStatu()) {

                        viewHolder.iPublish.setVisibility(View.VISIBLE);
                        viewHolder.iCancel.setVisibility(View.GONE);
                        viewHolder.iPublish.setDrawableLeft(viewHolder.itemView.getContext(), com.mibetia.qdt.R.drawable.ic_publish_1, 2);
                        // Same callback shape as the before phase, but with the in-class title
                        // text and PROPERTY_IN as the phase key.
                        viewHolder.iPublish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {

                                    listener.onClickPublish(listBean, "发布-课中授课", position, PROPERTY_IN);
                                }
                            }
                        });

                    } else {

                        viewHolder.iPublish.setVisibility(View.GONE);
                        viewHolder.iCancel.setVisibility(View.VISIBLE);
                        viewHolder.iCancel.setDrawableLeft(viewHolder.itemView.getContext(), com.mibetia.qdt.R.drawable.ic_p_cancel, 2);
                        viewHolder.iCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (listener != null) {

                                    listener.onClickCancel(listBean.getId(), PROPERTY_IN, position);
                                }
                            }
                        });
                    }

                } else {

                    viewHolder.iCount.setText("共0份内容");

                    viewHolder.iTime.setVisibility(View.INVISIBLE);

                    viewHolder.ifl.removeAllViews();

                    // Nothing to publish or cancel in an empty phase.
                    viewHolder.iPublish.setVisibility(View.GONE);
                    viewHolder.iCancel.setVisibility(View.GONE);
                }

                // Passes the in list built during this bind. It is the same instance that was
                // grouped into tags above, so its items match the counts shown.
                viewHolder.iLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {

                            listener.onClickIn(in, title, position);
                        }
                    }
                });


                // The after phase repeats the same steps with the a-prefixed views, the after
                // list, isAfterStatu, its own publish title and PROPERTY_AFTER.
                if (after.size() > 0) {

                    Map<String, List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean>> typeAfter = new HashMap<>();

                    for (CourseNotPublishResp.ResultBean.ListBean.SourceListBean sourceListBean : after) {

                        String label = sourceListBean.getLabel();

                        if (StringUtils.isNullOrEmpty(label) && StringUtils.isNullOrEmpty(sourceListBean.getFileUrl())) {

                            label = "练习";
                        }

                        if (typeAfter.containsKey(label)) {

                            List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceListBeans = typeAfter.get(label);

                            sourceListBeans.add(sourceListBean);

                            typeAfter.put(label, sourceListBeans);

                        } else {

                            List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceListBeans = new ArrayList<>();

                            sourceListBeans.add(sourceListBean);

                            typeAfter.put(label, sourceListBeans);
                        }
                    }

                    viewHolder.aCount.setText("共" + after.size() + "份内容");

                    viewHolder.aTime.setVisibility(View.GONE);

                    if (typeAfter.size() > 0) {

                        final List<LabelItem> labelItems = new ArrayList<>();

                        for (Map.Entry<String, List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean>> stringListEntry : typeAfter.entrySet()) {

                            String key = stringListEntry.getKey();

                            List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> value = stringListEntry.getValue();

                            labelItems.add(new LabelItem(key, value.size(), getResIdFromLabel(key)));
                        }

                        viewHolder.afl.setAdapter(new TagAdapter<LabelItem>(labelItems) {
                            @Override
                            public View getView(FlowLayout parent, int position, LabelItem item) {
                                View view = LayoutInflater.from(parent.getContext()).inflate(com.mibetia.qdt.R.layout.item_img_textview, parent, false);
                                ImageTextView imgTv = view.findViewById(com.mibetia.qdt.R.id.item_img_tv);
                                imgTv.setText(item.getLabel() + "（" + item.getCount() + "）");
                                imgTv.setDrawableLeft(parent.getContext(), item.getResId(), 2);
                                return view;
                            }
                        });

                    } else {

                        viewHolder.afl.removeAllViews();
                    }

                    if (!listBean.isAfterStatu()) {

                        viewHolder.aPublish.setVisibility(View.VISIBLE);
                        viewHolder.aCancel.setVisibility(View.GONE);
                        viewHolder.aPublish.setDrawableLeft(viewHolder.itemView.getContext(), com.mibetia.qdt.R.drawable.ic_publish_1, 2);
                        // Same callback shape as the other phases, but with the after-class title
                        // text and PROPERTY_AFTER.
                        viewHolder.aPublish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {

                                    listener.onClickPublish(listBean, "发布-课后作业", position, PROPERTY_AFTER);
                                }
                            }
                        });

                    } else {

                        viewHolder.aPublish.setVisibility(View.GONE);
                        viewHolder.aCancel.setVisibility(View.VISIBLE);
                        viewHolder.aCancel.setDrawableLeft(viewHolder.itemView.getContext(), com.mibetia.qdt.R.drawable.ic_p_cancel, 2);
                        viewHolder.aCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (listener != null) {

                                    listener.onClickCancel(listBean.getId(), PROPERTY_AFTER, position);
                                }
                            }
                        });
                    }

                } else {

                    viewHolder.aCount.setText("共0份内容");

                    viewHolder.aTime.setVisibility(View.INVISIBLE);

                    viewHolder.afl.removeAllViews();

                    // Nothing to publish or cancel in an empty phase.
                    viewHolder.aPublish.setVisibility(View.GONE);
                    viewHolder.aCancel.setVisibility(View.GONE);
                }

                // As with the other two phase rows, this handler is set even when the after list
                // is empty, and then passes that empty list.
                viewHolder.aLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {

                            listener.onClickAfter(after, title, position);
                        }
                    }
                });


            } else {

                // With no sources or papers at all, every phase shows zero and its time view keeps
                // its space. The phase rows and buttons of an earlier bind are cleared.
                viewHolder.bCount.setText("共0份内容");
                viewHolder.iCount.setText("共0份内容");
                viewHolder.aCount.setText("共0份内容");

                viewHolder.aTime.setVisibility(View.INVISIBLE);
                viewHolder.iTime.setVisibility(View.INVISIBLE);
                viewHolder.bTime.setVisibility(View.INVISIBLE);

                viewHolder.afl.removeAllViews();
                viewHolder.bfl.removeAllViews();
                viewHolder.ifl.removeAllViews();

                viewHolder.bPublish.setVisibility(View.GONE);
                viewHolder.bCancel.setVisibility(View.GONE);
                viewHolder.iPublish.setVisibility(View.GONE);
                viewHolder.iCancel.setVisibility(View.GONE);
                viewHolder.aPublish.setVisibility(View.GONE);
                viewHolder.aCancel.setVisibility(View.GONE);
                // Unlike the branch above, this one removes the phase-row click handlers. A tap on
                // a phase row therefore cannot reach a handler, and its lists, left over from an
                // earlier bind of this holder.
                viewHolder.bLl.setOnClickListener(null);
                viewHolder.iLl.setOnClickListener(null);
                viewHolder.aLl.setOnClickListener(null);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the held list directly.
        return notPublishList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. RecyclerView pools holders by
        // view type, so a holder is only rebound at the same index and a new holder is inflated
        // for each index.
        return position;
    }

    /**
     * Maps a tag label to a drawable by exact string match. A null or empty label falls back to
     * the generic file icon before the switch runs, because switching on a null String would
     * throw.
     */
    private int getResIdFromLabel(String label) {

        if (!StringUtils.isNullOrEmpty(label)) {

            switch (label) {

                case "教案":
                    return com.mibetia.qdt.R.drawable.ic_label_jc_1;

                case "微课":
                    return com.mibetia.qdt.R.drawable.ic_label_wk_1;

                case "课件":
                    return com.mibetia.qdt.R.drawable.ic_label_kj_1;

                // 课程 shares the 课件 icon. Both labels map to the same drawable.
                case "课程":
                    return com.mibetia.qdt.R.drawable.ic_label_kj_1;

                case "综合":
                    return com.mibetia.qdt.R.drawable.ic_label_course_1;

                case "视频":
                    return com.mibetia.qdt.R.drawable.ic_label_sp_1;

                case "练习":
                    return com.mibetia.qdt.R.drawable.ic_label_exam_1;

                case "学案/导学案":
                    return com.mibetia.qdt.R.drawable.ic_label_jcal_1;

                // 素材 maps to the same file icon as the default and the null-or-empty case, so
                // every label not listed here looks the same.
                case "素材":
                    return com.mibetia.qdt.R.drawable.ic_label_file_1;

                default:
                    return com.mibetia.qdt.R.drawable.ic_label_file_1;
            }

        } else {
            return com.mibetia.qdt.R.drawable.ic_label_file_1;
        }
    }


    /**
     * Looks up every child view once when the holder is created, so binds only set values. The
     * views prefixed b, i and a are the before, in and after versions of the same count, time,
     * row, tag layout, publish and cancel views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title, time, creator, aCount, aTime, iCount, iTime, bCount, bTime;

        private LinearLayout aLl, iLl, bLl;

        private TagFlowLayout afl, ifl, bfl;

        private ImageTextView aPublish, iPublish, bPublish, aCancel, iCancel, bCancel;

        private ImageView imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(com.mibetia.qdt.R.id.item_course_title);
            time = itemView.findViewById(com.mibetia.qdt.R.id.item_course_time);
            creator = itemView.findViewById(com.mibetia.qdt.R.id.item_course_creator);
            bCount = itemView.findViewById(com.mibetia.qdt.R.id.item_course_b_count);
            bTime = itemView.findViewById(com.mibetia.qdt.R.id.item_course_b_time);
            iCount = itemView.findViewById(com.mibetia.qdt.R.id.item_course_i_count);
            iTime = itemView.findViewById(com.mibetia.qdt.R.id.item_course_i_time);
            aCount = itemView.findViewById(com.mibetia.qdt.R.id.item_course_a_count);
            aTime = itemView.findViewById(com.mibetia.qdt.R.id.item_course_a_time);

            bLl = itemView.findViewById(com.mibetia.qdt.R.id.item_course_b_ll);
            iLl = itemView.findViewById(com.mibetia.qdt.R.id.item_course_i_ll);
            aLl = itemView.findViewById(com.mibetia.qdt.R.id.item_course_a_ll);

            afl = itemView.findViewById(com.mibetia.qdt.R.id.item_course_a_fl);
            ifl = itemView.findViewById(com.mibetia.qdt.R.id.item_course_i_fl);
            bfl = itemView.findViewById(com.mibetia.qdt.R.id.item_course_b_fl);

            bPublish = itemView.findViewById(com.mibetia.qdt.R.id.item_course_b_publish);
            iPublish = itemView.findViewById(com.mibetia.qdt.R.id.item_course_i_publish);
            aPublish = itemView.findViewById(com.mibetia.qdt.R.id.item_course_a_publish);

            bCancel = itemView.findViewById(com.mibetia.qdt.R.id.item_course_b_cancel);
            iCancel = itemView.findViewById(com.mibetia.qdt.R.id.item_course_i_cancel);
            aCancel = itemView.findViewById(com.mibetia.qdt.R.id.item_course_a_cancel);

            imgDelete = itemView.findViewById(com.mibetia.qdt.R.id.item_course_delete);

        }
    }

    /**
     * A per-bind value holder for one tag: the label text, how many items in the phase carry that
     * label, and the icon drawn to the left of the text.
     */
    private class LabelItem {

        private String label;

        private int count;

        private int resId;

        public LabelItem(String label, int count, int resId) {

            this.label = label;

            this.count = count;

            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Callbacks raised by row taps. T is the source item type for the three phase-row callbacks.
     * Every position passed is the index captured at bind time.
     */
    public interface OnItemCourseClickListener<T> {

        /**
         * Receives the before-phase items built during the bind, the course name and the position.
         * On an empty phase the list is empty.
         */
        void onClickBefore(List<T> list, String title, int position);

        void onClickIn(List<T> list, String title, int position);

        void onClickAfter(List<T> list, String title, int position);

        /**
         * Receives the whole course entry, a fixed title text for the phase being published, the
         * position and the phase key: PROPERTY_BEFORE, PROPERTY_IN or PROPERTY_AFTER.
         */
        void onClickPublish(CourseNotPublishResp.ResultBean.ListBean listBean, String title, int position, String property);

        /**
         * The property is a single phase key when a phase cancel button is tapped, or PROPERTY_ALL
         * when the row's delete icon is tapped.
         */
        void onClickCancel(String courseId, String property, int position);
    }

}

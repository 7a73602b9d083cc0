/*
 * Shows published courses as cards in a RecyclerView, each with three sections (before, in and
 * after) built from the course's attached resources. onBindViewHolder merges the course's source
 * list with its exam list and splits the items by property. For each section it groups the items
 * by label into tag chips and works out a deadline or a time range from the items' start and end
 * times. Clicks on a section, its cancel button or the delete icon go to the one
 * OnItemCourseClickListener set through setListener, together with the bound position. Course
 * status flags can blank a section after it has been filled.
 */
package com.mibetia.qdt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.protocol.bean.CoursePublishPageListResp;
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

public class CourseLettersAdapter extends RecyclerView.Adapter<CourseLettersAdapter.ViewHolder> {
    /**
     * The three property strings are matched against SourceListBean.getProperty to choose a
     * section. The same strings, plus PROPERTY_ALL, are passed as the command argument of
     * onClickCancel, so the listener can tell which part the user cancelled.
     */
    private static final String PROPERTY_B = "before";
    private static final String PROPERTY_I = "in";
    private static final String PROPERTY_A = "after";
    private static final String PROPERTY_ALL = "all";

    /**
     * The constructor replaces the initial empty list with the caller's list by reference.
     * getItemCount and binding read that list directly, so a caller that changes it must notify
     * the adapter.
     */
    private List<CoursePublishPageListResp.ResultBean.ListBean> courseList = new ArrayList<>();
    /**
     * Stays null until setListener is called. Every click handler checks for null, so clicks
     * before that do nothing.
     */
    private OnItemCourseClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> listener;

    public CourseLettersAdapter(List<CoursePublishPageListResp.ResultBean.ListBean> courseList) {
        this.courseList = courseList;
    }

    public void setListener(OnItemCourseClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params, while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_lessons, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null entry returns at once, so the reused holder keeps whatever it showed for its
        // previous item.
        final CoursePublishPageListResp.ResultBean.ListBean listBean = courseList.get(position);
        if(null == listBean){
            return;
        }
        // The delete icon cancels the whole course by sending PROPERTY_ALL with the course id.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClickCancel(listBean.getOneCourseId(), PROPERTY_ALL, position);
                }
            }
        });
        holder.title.setText(listBean.getName());
        holder.time.setText("发布时间：" + DateUtil.getDateMinute(listBean.getUpdateTime().getTime()));
        CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean oneCourse = listBean.getOneCourse();
        if (oneCourse != null) {
            // Joins the subject name and the creator with a double dash, for example subject S and
            // creator C give "S——C".
            String creatorStr = oneCourse.getSubjectName() + "——" + oneCourse.getCreator();
            if (!StringUtils.isNullOrEmpty(creatorStr)) {
                holder.creator.setText(creatorStr);
            }

            // Course resources and exam items go into one list so both are split by property
            // together. A null list on either side adds nothing.
            List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> jcSourceList = new ArrayList<>();
            if (oneCourse.getSourceList() != null) {
                jcSourceList.addAll(oneCourse.getSourceList());
            }
            if (listBean.getExamList() != null) {
                jcSourceList.addAll(listBean.getExamList());
            }
            // The course name is captured here so the section click callbacks can pass it as the
            // title.
            final String title = listBean.getName();
            if (jcSourceList.size() > 0) {
                final List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> before = new ArrayList<>();
                final List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> in = new ArrayList<>();
                final List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> after = new ArrayList<>();
                // Calling equals on the constant means an item with a null property is simply not
                // matched. Because the three constants differ, each item lands in at most one
                // list. An item whose property matches none of them appears in no section at all.
                for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean sourceBean : jcSourceList) {
                    if (PROPERTY_B.equals(sourceBean.getProperty())) {
                        before.add(sourceBean);
                    }
                    if (PROPERTY_I.equals(sourceBean.getProperty())) {
                        in.add(sourceBean);
                    }
                    if (PROPERTY_A.equals(sourceBean.getProperty())) {
                        after.add(sourceBean);
                    }
                }
                //before
                if (before.size() > 0) {
                    // Groups the before items by label. Each map value collects every item that
                    // shares that key, in the order the items arrive.
                    Map<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> bmap = new HashMap<>();
                    long beforeEnd = 0;
                    String bLabelKey = "练习";
                    for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean sourceBean : before) {
                        long btime = 0;
                        if (null != sourceBean.getEndTime()) {
                            btime = sourceBean.getEndTime().getTime();
                        }
                        // beforeEnd ends up as the latest end time among the before items. For example,
                        // ends of 1000 and 3000 give 3000. Items without an end time count as 0,
                        // so beforeEnd stays 0 only when none of them has one.
                        if (btime > beforeEnd) {
                            beforeEnd = btime;
                        }
                        // When both the label and the file URL are empty, the item is grouped
                        // under the fallback key, which getResIdFromLabel maps to the exam icon.
                        // An item with an empty label but a file URL keeps its own empty or null
                        // label as the key, and getResIdFromLabel gives that key the file icon.
                        String key = sourceBean.getLabel();
                        if (StringUtils.isNullOrEmpty(key) && StringUtils.isNullOrEmpty(sourceBean.getFileUrl())) {
                            key = bLabelKey;
                        }
                        // The fresh list is kept only for a key not seen before; otherwise the
                        // list already in the map is appended to, and put writes that same list
                        // back. For example, labels X, Y, X give X with 2 items and Y with 1.
                        List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> list = new ArrayList<>();
                        if (bmap.containsKey(key)) {
                            list = bmap.get(key);
                        }
                        list.add(sourceBean);
                        bmap.put(key, list);
                    }
                    // The count covers every before item, however many label groups they fall
                    // into.
                    holder.bCount.setText("共" + before.size() + "份内容");
                    holder.bTime.setVisibility(View.VISIBLE);
                    // A beforeEnd of 0 means no before item had an end time, so the deadline view
                    // is hidden. INVISIBLE keeps its space in the layout, so the row does not
                    // shift.
                    if (beforeEnd != 0) {
                        holder.bTime.setText(DateUtil.getDateMinute(beforeEnd) + " 截止");
                    } else {
                        holder.bTime.setVisibility(View.INVISIBLE);
                    }
                    if (bmap.size() > 0) {
                        List<LabelItem> items = new ArrayList<>();
                        // HashMap iteration order is not defined, so the chips need not follow the
                        // order the items came in.
                        for (Map.Entry<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> entry : bmap.entrySet()) {
                            String label = entry.getKey();
                            List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sources = entry.getValue();
                            items.add(new LabelItem(label, sources.size(), getResIdFromLabel(label)));
                        }
                        // Each bind installs a new TagAdapter with one LabelItem per group. A chip
                        // shows the label and the group size in full-width parentheses, for
                        // example "X（3）", with the label's icon drawn on the left.
                        holder.bfl.setAdapter(new TagAdapter<LabelItem>(items) {
                            @Override
                            public View getView(FlowLayout parent, int position, LabelItem item) {
                                View v = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.item_img_textview, parent, false);
                                ImageTextView tv = v.findViewById(R.id.item_img_tv);
                                tv.setText(item.getLabel() + "（" + item.getCount() + "）");
                                tv.setDrawableLeft(parent.getContext(), item.getResId(), 2);
                                return v;
                            }
                        });
                    } else {
                        holder.bfl.removeAllViews();
                    }
                    // The cancel button is shown again here because an earlier bind of this reused
                    // holder may have hidden it. A click reports PROPERTY_B for this course.
                    holder.bCancel.setVisibility(View.VISIBLE);
                    holder.bCancel.setDrawableLeft(holder.itemView.getContext(), R.drawable.ic_p_cancel, 2);
                    holder.bCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onClickCancel(listBean.getOneCourseId(), PROPERTY_B, position);
                            }
                        }
                    });
                } else {
                    // With no before items, every before view is reset so nothing from a previous
                    // item shows through the reused holder.
                    holder.bCancel.setVisibility(View.INVISIBLE);
                    holder.bCount.setText("共0份内容");
                    holder.bTime.setVisibility(View.INVISIBLE);
                    holder.bfl.removeAllViews();
                }
                // When the course's before status is false, the section is blanked even if items
                // were laid out above, because this check runs after the fill. The container click
                // set below still receives the full before list.
                if (!oneCourse.isBeforeStatu()) {
                    holder.bCancel.setVisibility(View.INVISIBLE);
                    holder.bCount.setText("共0份内容");
                    holder.bTime.setVisibility(View.INVISIBLE);
                    holder.bfl.removeAllViews();
                }
                // The listener gets the before list built in this bind, which holds every item
                // with the before property, however they were grouped.
                holder.bLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onClickBefore(before, title, position);
                        }
                    }
                });
                //in
                if (in.size() > 0) {
                    Map<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> imap = new HashMap<>();
                    // inStart and inEnd start at 0, which the loop treats as "not found yet".
                    long inEnd = 0, inStart = 0;
                    String iLabelKey = "练习";
                    for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean sourceBean : in) {
                        long istime = 0;
                        if (null != sourceBean.getStartTime()) {
                            istime = sourceBean.getStartTime().getTime();
                        }
                        long ietime = 0;
                        if (null != sourceBean.getEndTime()) {
                            ietime = sourceBean.getEndTime().getTime();
                        }
                        // inStart keeps the earliest non-zero start, inEnd the latest end
                        if (inStart == 0) {
                            inStart = istime;
                        }
                        // inStart is overwritten while it is still zero, so leading zero starts are
                        // skipped. For example, starts 0, 500, 200 leave inStart at 0, then 500, then
                        // 200. inEnd is a plain maximum, so ends 800 and 0 give 800.
                        if (istime < inStart && istime != 0) {
                            inStart = istime;
                        }
                        if (ietime > inEnd) {
                            inEnd = ietime;
                        }
                        String key = sourceBean.getLabel();
                        if (StringUtils.isNullOrEmpty(key) && StringUtils.isNullOrEmpty(sourceBean.getFileUrl())) {
                            key = iLabelKey;
                        }
                        List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> list = new ArrayList<>();
                        if (imap.containsKey(key)) {
                            list = imap.get(key);
                        }
                        list.add(sourceBean);
                        imap.put(key, list);
                    }
                    // As in the before section, the count includes every in item.
                    holder.iCount.setText("共" + in.size() + "份内容");
                    holder.iTime.setVisibility(View.VISIBLE);
                    // The range is shown only when both a start and an end were found. For
                    // example, starts 500 and 200 with an end of 800 show the formatted 200 " 至 "
                    // the formatted 800. If no item had an end, inEnd stays 0 and the range is
                    // hidden.
                    if (inEnd != 0 && inStart != 0) {
                        holder.iTime.setText(DateUtil.getDateMinute(inStart) + " 至 " + DateUtil.getDateMinute(inEnd));
                    } else {
                        holder.iTime.setVisibility(View.INVISIBLE);
                    }
                    if (imap.size() > 0) {
                        List<LabelItem> items = new ArrayList<>();
                        for (Map.Entry<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> entry : imap.entrySet()) {
                            String label = entry.getKey();
                            List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sources = entry.getValue();
                            items.add(new LabelItem(label, sources.size(), getResIdFromLabel(label)));
                        }
                        // Same chip adapter as the before section, filled from the in groups.
                        holder.ifl.setAdapter(new TagAdapter<LabelItem>(items) {
                            @Override
                            public View getView(FlowLayout parent, int position, LabelItem item) {
                                View v = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.item_img_textview, parent, false);
                                ImageTextView tv = v.findViewById(R.id.item_img_tv);
                                tv.setText(item.getLabel() + "（" + item.getCount() + "）");
                                tv.setDrawableLeft(parent.getContext(), item.getResId(), 2);
                                return v;
                            }
                        });
                    } else {
                        holder.ifl.removeAllViews();
                    }
                    // A click on this cancel button reports PROPERTY_I for this course.
                    holder.iCancel.setVisibility(View.VISIBLE);
                    holder.iCancel.setDrawableLeft(holder.itemView.getContext(), R.drawable.ic_p_cancel, 2);
                    holder.iCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onClickCancel(listBean.getOneCourseId(), PROPERTY_I, position);
                            }
                        }
                    });
                } else {
                    // With no in items, every in view is reset for the reused holder.
                    holder.iCancel.setVisibility(View.INVISIBLE);
                    holder.iCount.setText("共0份内容");
                    holder.iTime.setVisibility(View.INVISIBLE);
                    holder.ifl.removeAllViews();
                }
                // Same as the before section: a false in status blanks the section after it was
                // filled, while the container click below still passes the in list.
                if (!oneCourse.isInStatu()) {
                    holder.iCancel.setVisibility(View.INVISIBLE);
                    holder.iCount.setText("共0份内容");
                    holder.iTime.setVisibility(View.INVISIBLE);
                    holder.ifl.removeAllViews();
                }
                // Passes the in list and course title built in this bind.
                holder.iLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onClickIn(in, title, position);
                        }
                    }
                });
                //after
                if (after.size() > 0) {
                    // The after section repeats the before logic: it groups items by label and
                    // shows the latest end time as the deadline.
                    Map<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> amap = new HashMap<>();
                    long afterEnd = 0;
                    String aLabelKey = "练习";
                    for (CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean sourceBean : after) {
                        long atime = 0;
                        if (null != sourceBean.getEndTime()) {
                            atime = sourceBean.getEndTime().getTime();
                        }
                        // Keeps the maximum end time, so ends of 0 and 4000 give 4000. Items
                        // without an end time count as 0.
                        if (atime > afterEnd) {
                            afterEnd = atime;
                        }
                        String key = sourceBean.getLabel();
                        if (StringUtils.isNullOrEmpty(key) && StringUtils.isNullOrEmpty(sourceBean.getFileUrl())) {
                            key = aLabelKey;
                        }

                        List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> list = new ArrayList<>();
                        if (amap.containsKey(key)) {
                            list = amap.get(key);
                        }
                        list.add(sourceBean);
                        amap.put(key, list);
                    }
                    // As in the other sections, the count covers every after item.
                    holder.aCount.setText("共" + after.size() + "份内容");
                    holder.aTime.setVisibility(View.VISIBLE);
                    // A zero afterEnd means no after item had an end time, so the deadline view is
                    // hidden.
                    if (afterEnd != 0) {
                        holder.aTime.setText(DateUtil.getDateMinute(afterEnd) + " 截止");
                    } else {
                        holder.aTime.setVisibility(View.INVISIBLE);
                    }
                    if (amap.size() > 0) {
                        List<LabelItem> items = new ArrayList<>();
                        for (Map.Entry<String, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean>> entry : amap.entrySet()) {
                            String label = entry.getKey();
                            List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sources = entry.getValue();
                            items.add(new LabelItem(label, sources.size(), getResIdFromLabel(label)));
                        }
                        holder.afl.setAdapter(new TagAdapter<LabelItem>(items) {
                            @Override
                            public View getView(FlowLayout parent, int position, LabelItem item) {
                                View v = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.item_img_textview, parent, false);
                                ImageTextView tv = v.findViewById(R.id.item_img_tv);
                                tv.setText(item.getLabel() + "（" + item.getCount() + "）");
                                tv.setDrawableLeft(parent.getContext(), item.getResId(), 2);
                                return v;
                            }
                        });
                    } else {
                        holder.afl.removeAllViews();
                    }
                    // A click on this cancel button reports PROPERTY_A for this course.
                    holder.aCancel.setVisibility(View.VISIBLE);
                    holder.aCancel.setDrawableLeft(holder.itemView.getContext(), R.drawable.ic_p_cancel, 2);
                    holder.aCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onClickCancel(listBean.getOneCourseId(), PROPERTY_A, position);
                            }
                        }
                    });
                } else {
                    // With no after items, every after view is reset for the reused holder.
                    holder.aCancel.setVisibility(View.INVISIBLE);
                    holder.aCount.setText("共0份内容");
                    holder.aTime.setVisibility(View.INVISIBLE);
                    holder.afl.removeAllViews();
                }
                // A false after status blanks the section after it was filled, while the container
                // click below still passes the after list.
                if (!oneCourse.isAfterStatu()) {
                    holder.aCancel.setVisibility(View.INVISIBLE);
                    holder.aCount.setText("共0份内容");
                    holder.aTime.setVisibility(View.INVISIBLE);
                    holder.afl.removeAllViews();
                }
                holder.aLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            // Passes the after list built in this bind along with the course
                            // title.
                            listener.onClickAfter(after, title, position);
                        }
                    }
                });
            } else {
                // When the merged list is empty, all three sections are reset. Their container
                // click listeners are cleared so a reused holder cannot fire callbacks with a
                // previous course's lists.
                holder.bCount.setText("共0份内容");
                holder.iCount.setText("共0份内容");
                holder.aCount.setText("共0份内容");
                holder.aTime.setVisibility(View.INVISIBLE);
                holder.iTime.setVisibility(View.INVISIBLE);
                holder.bTime.setVisibility(View.INVISIBLE);
                holder.aCancel.setVisibility(View.INVISIBLE);
                holder.iCancel.setVisibility(View.INVISIBLE);
                holder.bCancel.setVisibility(View.INVISIBLE);
                holder.afl.removeAllViews();
                holder.bfl.removeAllViews();
                holder.ifl.removeAllViews();
                holder.aLl.setOnClickListener(null);
                holder.iLl.setOnClickListener(null);
                holder.bLl.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list handed to the constructor, read live on each call.
        return courseList.size();
    }

    /**
     * Maps a group label to the icon drawn on its chip. A null or empty label, "素材" and any label
     * not listed all get the file icon. Both "课件" and "课程" share one icon. Every path assigns
     * resId, so the initial value is never what is returned.
     */
    private int getResIdFromLabel(String label) {
        int resId = R.drawable.ic_label_kj_1;
        if (StringUtils.isNullOrEmpty(label)) {
            resId = R.drawable.ic_label_file_1;
        } else {
            switch (label) {
                case "综合":
                    resId = R.drawable.ic_label_course_1;
                    break;
                case "微课":
                    resId = R.drawable.ic_label_wk_1;
                    break;
                case "视频":
                    resId = R.drawable.ic_label_sp_1;
                    break;
                case "教案":
                    resId = R.drawable.ic_label_jc_1;
                    break;
                case "课件":
                case "课程":
                    resId = R.drawable.ic_label_kj_1;
                    break;
                case "学案/导学案":
                    resId = R.drawable.ic_label_jcal_1;
                    break;
                case "练习":
                    resId = R.drawable.ic_label_exam_1;
                    break;
                case "素材":
                default:
                    resId = R.drawable.ic_label_file_1;
                    break;
            }
        }
        return resId;
    }

    /**
     * Returning the position makes each row its own view type. RecyclerView then only reuses a
     * holder for the same position. onCreateViewHolder ignores viewType and always inflates the
     * same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the row's views. Fields starting with b, i and a are bound to the before, in and
     * after sections in onBindViewHolder; each section has a time text, a count text, a cancel
     * button, a tag flow layout and a clickable container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private TextView creator;

        private TextView bTime;
        private TextView bCount;
        private ImageTextView bCancel;
        private TagFlowLayout bfl;

        private TextView iTime;
        private TextView iCount;
        private ImageTextView iCancel;
        private TagFlowLayout ifl;

        private TextView aTime;
        private TextView aCount;
        private ImageTextView aCancel;
        private TagFlowLayout afl;

        private LinearLayout bLl;
        private LinearLayout iLl;
        private LinearLayout aLl;

        private ImageView imgDelete;

        /**
         * Looks each view up once per holder so binding does not repeat the findViewById calls.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_course_title);
            time = itemView.findViewById(R.id.item_course_time);
            creator = itemView.findViewById(R.id.item_course_creator);
            bCount = itemView.findViewById(R.id.item_course_b_count);
            bTime = itemView.findViewById(R.id.item_course_b_time);
            iCount = itemView.findViewById(R.id.item_course_i_count);
            iTime = itemView.findViewById(R.id.item_course_i_time);
            aCount = itemView.findViewById(R.id.item_course_a_count);
            aTime = itemView.findViewById(R.id.item_course_a_time);
            bLl = itemView.findViewById(R.id.item_course_b_ll);
            iLl = itemView.findViewById(R.id.item_course_i_ll);
            aLl = itemView.findViewById(R.id.item_course_a_ll);
            afl = itemView.findViewById(R.id.item_course_a_fl);
            ifl = itemView.findViewById(R.id.item_course_i_fl);
            bfl = itemView.findViewById(R.id.item_course_b_fl);
            bCancel = itemView.findViewById(R.id.item_course_b_cancel);
            iCancel = itemView.findViewById(R.id.item_course_i_cancel);
            aCancel = itemView.findViewById(R.id.item_course_a_cancel);
            imgDelete = itemView.findViewById(R.id.item_course_delete);
        }
    }

    /**
     * Receives clicks from the rows. The section callbacks get that section's items, the course
     * name and the adapter position captured when the row was bound.
     */
    public interface OnItemCourseClickListener<T> {
        void onClickBefore(List<T> list, String title, int position);

        void onClickIn(List<T> list, String title, int position);

        void onClickAfter(List<T> list, String title, int position);

        /**
         * The command is PROPERTY_B, PROPERTY_I, PROPERTY_A or PROPERTY_ALL, and oneCourseId comes
         * from the bound ListBean.
         */
        void onClickCancel(String oneCourseId, String command, int position);
    }

    /**
     * One chip per label group: the group's key, the number of items in it and the icon chosen by
     * getResIdFromLabel.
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
}

/*
 * Lists a course's resources, choosing each row's icon, time line and action label from the item's
 * file type and from the course type set through setCourseType. Items with no file type are
 * exercises, labelled 进入练习 with a time line. Items with a file type get an icon per format and one
 * of 本地下载, 在线预览, an empty label or 暂不支持. A click on the label routes by that text: preview and
 * exercise go to onClickOnline, download goes to onClickDownload, and anything else shows a toast,
 * but only while a listener is set.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.CourseDetailActivity;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.protocol.bean.CoursePublishPageListResp;
import com.mibetia.qdt.utils.DateUtil;
import com.mibetia.qdt.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailAdapter extends RecyclerView.Adapter<CourseDetailAdapter.ViewHolder> {

    /**
     * Read at bind time, so a change only affects rows bound afterwards.
     */
    private int courseType;
    private List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sourceListBeans = new ArrayList<>();

    private OnItemCourseDetailClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> listener;
    private Context context;

    public CourseDetailAdapter(Context context, List<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> sourceListBeans) {
        this.sourceListBeans = sourceListBeans;
        this.context = context;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public void setOnItemCourseDetailClickListener(OnItemCourseDetailClickListener<CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean> listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CoursePublishPageListResp.ResultBean.ListBean.OneCourseBean.SourceListBean sourceBean = sourceListBeans.get(position);
        if (sourceBean != null) {
            // Defaults that hold unless a branch below overrides them: the download label and the
            // exam icon.
            String description = "本地下载";
            int imgRes = R.drawable.ic_exam;//默认是试卷
            // Numbering starts at 1: position 0 with title "X" gives "1、X".
            String strTitle = (position + 1) + "、" + sourceBean.getTitle();
            String strTime = "";

            // A null or empty file type marks the item as an exercise rather than a file.
            if (StringUtils.isNullOrEmpty(sourceBean.getFileType())) {

                // TYPE_B and TYPE_A both show the end time followed by 截止, and TYPE_I shows the
                // start and end times joined by 至; any other course type leaves the time text
                // unset.
                if (courseType != CourseDetailActivity.TYPE_B) {
                    if (courseType == CourseDetailActivity.TYPE_I) {
                        // Both times must be non-null here, since getTime is called on them.
                        String startTime = DateUtil.getDateMinute(sourceBean.getStartTime().getTime());
                        String endTime = DateUtil.getDateMinute(sourceBean.getEndTime().getTime());
                        strTime = startTime + "至" + endTime;
                        holder.time.setText(strTime);
                    } else if (courseType == CourseDetailActivity.TYPE_A) {
                        strTime = DateUtil.getDateMinute(sourceBean.getEndTime().getTime());
                        strTime = String.format("%s截止", strTime);
                        holder.time.setText(strTime);
                    }
                } else {
                    strTime = DateUtil.getDateMinute(sourceBean.getEndTime().getTime());
                    strTime = String.format("%s截止", strTime);
                    holder.time.setText(strTime);
                }

                description = "进入练习";
                holder.description.setTextColor(ContextCompat.getColor(context, R.color.btn_logout_pressed));
                holder.description.setBackgroundResource(R.drawable.bg_line_red_orange_oval);

            } else {
                holder.description.setTextColor(ContextCompat.getColor(context, R.color.tv_blue_soft));
                holder.description.setBackgroundResource(R.drawable.bg_line_blue_oval);
                // 设置时间日期
                strTime = "";
                // Files show no time line.
                holder.time.setText(strTime);
                // The match is exact and case-sensitive, so "PDF" falls to the default branch.
                switch (sourceBean.getFileType()) {
                    // word, excel, pdf, ppt and txt keep the default 本地下载 label.
                    case "word":
                        imgRes = R.drawable.ic_word;
                        break;
                    case "excel":
                        imgRes = R.drawable.ic_excel;
                        break;
                    case "pdf":
                        imgRes = R.drawable.ic_pdf;
                        break;
                    case "ppt":
                        imgRes = R.drawable.ic_ppt;
                        break;
                    case "txt":
                        imgRes = R.drawable.ic_txt;
                        break;
                    case "jpeg":
                    case "jpg":
                    case "png":
                    case "image":
                        imgRes = R.drawable.ic_file_img;
                        description = "在线预览";
                        break;
                    case "mp4":
                    case "avi":
                    case "rmvb":
                        imgRes = R.drawable.ic_file_video;
                        description = "在线预览";
                        break;
                    case "zip":
                        imgRes = R.drawable.ic_zip;
                        // zip gets an empty label, which the click handler treats like an
                        // unsupported format.
                        description = "";
                        break;
                    default:
                        description = "暂不支持";
                        break;

                }
            }
            holder.imageView.setImageResource(imgRes);
            holder.title.setText(strTitle);
            holder.description.setText(description);

            // Captured so that the click routes by the label this row was bound with.
            final String finalDes = description;
            holder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {

                        // Any label other than the three actions, such as 暂不支持 or the empty zip
                        // label, shows the toast and stops.
                        if (!(finalDes.equals("在线预览") || finalDes.equals("进入练习") || finalDes.equals("本地下载"))) {
                            Toast.makeText(App.getCtx(), "对不起，手机暂时不支持该格式，敬请期待!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        switch (finalDes) {
                            case "在线预览":
                            case "进入练习":
                                listener.onClickOnline(sourceBean, position);
                                break;
                            case "本地下载":
                                listener.onClickDownload(sourceBean, position);
                                break;
                        }

                    }
                }
            });

        }

    }

    /**
     * Maps a label name to an icon: each exact name picks its own drawable, while 素材, unknown
     * names, null and empty all give the generic file icon.
     */
    private int getResIdFromLabel(String label) {
        int resId;
        if (!StringUtils.isNullOrEmpty(label)) {
            switch (label) {
                case "综合":
                    resId = R.drawable.ic_label_course;
                    break;
                case "课件":
                case "课程":
                    resId = R.drawable.ic_label_kj;
                    break;
                case "学案/导学案":
                    resId = R.drawable.ic_label_jcal;
                    break;
                case "教案":
                    resId = R.drawable.ic_label_jc;
                    break;
                case "微课":
                    resId = R.drawable.ic_label_wk;
                    break;
                case "视频":
                    resId = R.drawable.ic_label_sp;
                    break;
                case "素材":
                default:
                    resId = R.drawable.ic_label_file;
                    break;
            }
        } else {
            resId = R.drawable.ic_label_file;
        }
        return resId;
    }

    @Override
    public int getItemCount() {
        return sourceListBeans.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title;
        TextView time;
        TextView description;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_course_detail_img);
            title = itemView.findViewById(R.id.item_course_detail_title);
            time = itemView.findViewById(R.id.item_course_detail_time);
            description = itemView.findViewById(R.id.item_course_detail_description);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }

    public interface OnItemCourseDetailClickListener<T> {
        void onClickOnline(T bean, int position);

        void onClickDownload(T bean, int position);

    }

}

/*
 * Renders course source items as RecyclerView rows, each with an icon, a numbered title and one
 * action label whose text, color and oval background come from the item's file type, or from its
 * label when the type is not recognised. The caller builds the adapter with a context and the item
 * list and may register a click listener. onBindViewHolder first picks the row's look, then wires
 * the action label so that a tap is routed by the label's text to onClickDownload, onClickOnline
 * or a toast. The list is held by reference, not copied.
 */
package com.mibetia.qdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.protocol.bean.CourseNotPublishResp;
import com.mibetia.qdt.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseNotPublishDetailAdapter extends RecyclerView.Adapter<CourseNotPublishDetailAdapter.ViewHolder> {

    /**
     * Replaced by the list passed to the constructor, so this empty default is never what
     * getItemCount reads.
     */
    private List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceListBeans = new ArrayList<>();

    private OnItemCourseDetailClickListener<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> listener;
    private Context context;
    private int courseType ;

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    /**
     * Receives taps on a row's action label: onClickDownload for "本地下载" rows, and onClickOnline
     * for "进入练习" and "在线预览" rows. position is the adapter position captured when the row was
     * bound.
     */
    public interface OnItemCourseDetailClickListener<T> {

        void onClickDownload(T bean, int position);

        void onClickOnline(T bean, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView title;
        TextView time;
        TextView description;  //在线预览、本地下载、进入练习

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_course_detail_img);
            title = itemView.findViewById(R.id.item_course_detail_title);
            time = itemView.findViewById(R.id.item_course_detail_time);
            description = itemView.findViewById(R.id.item_course_detail_description);

        }


    }

    /**
     * The caller's list is stored as is, so later changes to it are what getItemCount and
     * onBindViewHolder see. context is used only to resolve the action label's color.
     */
    public CourseNotPublishDetailAdapter(Context context,List<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> sourceListBeans) {
        this.sourceListBeans = sourceListBeans;
        this.context = context;
    }

    public void setOnItemCourseDetailClickListener(OnItemCourseDetailClickListener<CourseNotPublishResp.ResultBean.ListBean.SourceListBean> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CourseNotPublishDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseNotPublishDetailAdapter.ViewHolder holder, final int position) {
        // A null entry skips all binding, leaving the row's views as inflated.
        final CourseNotPublishResp.ResultBean.ListBean.SourceListBean sourceBean = sourceListBeans.get(position);
        if (sourceBean != null) {
            String title = "";
            String description = "";
            int imgRes;
            // These blue defaults are assigned again in both branches below.
            int descColor =R.color.tv_blue_soft;
            int bgImgRes= R.drawable.bg_line_blue_oval;

            // The int addition runs before string concatenation, so position 0 with title "A"
            // gives "1、A", a 1-based number.
            title = position + 1 + "、" + sourceBean.getTitle();

            // A row with no file type is treated as an exercise: red-orange styling, the exam icon
            // and the "进入练习" action.
            if(StringUtils.isNullOrEmpty(sourceBean.getFileType())){
                description = "进入练习";
                descColor = R.color.btn_logout_pressed;
                bgImgRes = R.drawable.bg_line_red_orange_oval;
                imgRes = R.drawable.ic_exam;
            }else{
                // The label icon is only a fallback: every named case below replaces it, so only
                // the default case keeps it. For example, type "doc" with label "微课" shows
                // ic_label_wk and "暂不支持".
                imgRes = getResIdFromLabel(sourceBean.getLabel());
                descColor = R.color.tv_blue_soft;
                bgImgRes = R.drawable.bg_line_blue_oval;
                // The time view is cleared only for file rows; exercise rows leave its text
                // untouched.
                holder.time.setText("");
                /**
                 * 文档类（word, pdf, ppt, excel, txt）本地下载；
                 * 图片类（jpeg, jpg, png, image）和视频类（mp4, avi, rmvb）在线预览；
                 * 压缩包（zip）不提供操作，其余格式暂不支持
                 */
                switch (sourceBean.getFileType()) {
                    case "word":
                        imgRes = R.drawable.ic_word;
                        description = "本地下载";
                        break;
                    case "pdf":
                        imgRes = R.drawable.ic_pdf;
                        description = "本地下载";
                        break;
                    case "ppt":
                        imgRes = R.drawable.ic_ppt;
                        description = "本地下载";
                        break;
                    case "excel":
                        imgRes = R.drawable.ic_excel;
                        description = "本地下载";
                        break;
                    case "txt":
                        imgRes = R.drawable.ic_txt;
                        description = "本地下载";
                        break;
                    case "mp4":
                        imgRes = R.drawable.ic_file_video;
                        description = "在线预览";
                        break;
                    case "avi":
                        imgRes = R.drawable.ic_file_video;
                        description = "在线预览";
                        break;
                    case "rmvb":
                        imgRes = R.drawable.ic_file_video;
                        description = "在线预览";
                        break;
                    case "jpeg":
                        imgRes = R.drawable.ic_file_img;
                        description = "在线预览";
                        break;
                    case "jpg":
                        imgRes = R.drawable.ic_file_img;
                        description = "在线预览";
                        break;
                    case "png":
                        imgRes = R.drawable.ic_file_img;
                        description = "在线预览";
                        break;
                    case "image":
                        imgRes = R.drawable.ic_file_img;
                        description = "在线预览";
                        break;
                    case "zip":
                        imgRes = R.drawable.ic_zip;
                        // An empty description makes a tap fall to the toast branch of the click
                        // handler.
                        description = "";
                        break;
                    default:
                        description = "暂不支持";
                        break;
                }
            }

            holder.imageView.setImageResource(imgRes);
            holder.title.setText(title);
            holder.description.setText(description);
            holder.description.setTextColor(ContextCompat.getColor(context,descColor));
            holder.description.setBackgroundResource(bgImgRes);

            // description is reassigned above, so it cannot be captured by the anonymous listener;
            // this final copy is what the click handler switches on.
            final String finalDescription = description;
            holder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Routing depends on the exact label strings set above, so renaming any of
                        // them also changes which callback fires. With no listener registered, a
                        // tap does nothing, not even the toast.
                        switch (finalDescription) {
                            case "本地下载":
                                listener.onClickDownload(sourceBean, position);
                                break;
                            case "进入练习":
                            case "在线预览":
                                listener.onClickOnline(sourceBean, position);
                                break;
                            default:
                                // Shown for the zip ("") and "暂不支持" labels. It uses the
                                // application context from App rather than the adapter's context.
                                Toast.makeText(App.getCtx(), "对不起，手机暂时不支持该格式，敬请期待!", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return sourceListBeans.size();
    }


    /**
     * Maps a course label to its icon. An empty label, or a label matching no case, yields
     * ic_label_file. "课件" and "课程" share ic_label_kj.
     */
    private int getResIdFromLabel(String label) {
        int resId = R.drawable.ic_label_kj;
        if(StringUtils.isNullOrEmpty(label)){
            return R.drawable.ic_label_file;
        }
        switch (label) {
            case "综合":
                resId = R.drawable.ic_label_course;
                break;
            case "课件":
                resId = R.drawable.ic_label_kj;
                break;
            case "微课":
                resId = R.drawable.ic_label_wk;
                break;
            case "教案":
                resId = R.drawable.ic_label_jc;
                break;
            case "视频":
                resId = R.drawable.ic_label_sp;
                break;
            case "学案/导学案":
                resId = R.drawable.ic_label_jcal;
                break;
            case "课程":
                resId = R.drawable.ic_label_kj;
                break;
            default:
                resId = R.drawable.ic_label_file;
                break;
        }
        return resId;
    }

    /**
     * Returning the position gives every row its own view type, so a ViewHolder is only reused for
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}

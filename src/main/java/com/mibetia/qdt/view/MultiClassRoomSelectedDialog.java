package com.mibetia.qdt.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.qdt.R;
import com.mibetia.qdt.activity.PersonalClassRoomChooseActivity;
import com.mibetia.qdt.adapter.ClassRoomChooseAdapter;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.protocol.bean.ClassRoomResp;
import com.mibetia.qdt.utils.Prefs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for choosing the taught classrooms of one grade; the checked ones go to
 * OnDialogClickListener.onOk. "全校班级" opens PersonalClassRoomChooseActivity for the whole school,
 * where a classroom can also be added.
 */
public class MultiClassRoomSelectedDialog extends AlertDialog {
    private OnDialogClickListener listener;
    /**
     * Starts as a copy of the checked list passed in and is rebuilt from the full list, in its
     * order, on every toggle.
     */
    private List<ClassRoomResp.ResultBean> checkedList;

    /**
     * The beans in checked must also have their checked flag set, as they are in all.
     */
    public MultiClassRoomSelectedDialog(Context context, final List<ClassRoomResp.ResultBean> all,
                                        List<ClassRoomResp.ResultBean> checked,
                                        final String gradeId, final String schoolId) {
        super(context);
        checkedList = new ArrayList<>(checked);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_multi_classroom, null);
        setView(view);
        setTitle("选择班级");

        RecyclerView rvClassRoom = view.findViewById(R.id.mc_classroom_rv);
        TextView tvSchoolClassRoom = view.findViewById(R.id.mc_school_classroom);
        Button btnCancel = view.findViewById(R.id.mc_cancel);
        Button btnOk = view.findViewById(R.id.mc_ok);

        ClassRoomChooseAdapter<ClassRoomResp.ResultBean> adapter = new ClassRoomChooseAdapter<>(getContext(), all);
        rvClassRoom.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvClassRoom.setAdapter(adapter);
        adapter.setOnRankItemClickListener(new ClassRoomChooseAdapter.OnCheckedChangeListener<ClassRoomResp.ResultBean>() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked, List<ClassRoomResp.ResultBean> list) {
                checkedList.clear();
                for (ClassRoomResp.ResultBean resultBean : list) {
                    if (resultBean.isChecked()) {
                        checkedList.add(resultBean);
                    }
                }
            }
        });

        // The activity saves by itself, and the profile screen reloads the user when it resumes.
        tvSchoolClassRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity saves the whole school's choice, so the saved classrooms of the
                // other grades go along with this grade's checked ones.
                List<String> ids = new ArrayList<>();
                CheckLoginResp.ResultBean user = new Gson().fromJson(Prefs.getPrefs().getUserInfo(), CheckLoginResp.ResultBean.class);
                for (CheckLoginResp.ResultBean.ClassroomListBean room : user.getClassroomList()) {
                    if (!room.getGradeId().equals(gradeId)) {
                        ids.add(room.getId());
                    }
                }
                for (ClassRoomResp.ResultBean resultBean : checkedList) {
                    ids.add(resultBean.getId());
                }
                Intent intent = new Intent(getContext(), PersonalClassRoomChooseActivity.class);
                intent.putExtra(PersonalClassRoomChooseActivity.KEY_SCHOOL_ID, schoolId);
                intent.putExtra(PersonalClassRoomChooseActivity.KEY_GRADE_ID, gradeId);
                intent.putExtra(PersonalClassRoomChooseActivity.KEY_CLASSROOM_ID, TextUtils.join(",", ids));
                dismiss();
                getContext().startActivity(intent);
            }
        });
        // Neither button dismisses the dialog; the listener decides.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel(MultiClassRoomSelectedDialog.this);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onOk(checkedList, MultiClassRoomSelectedDialog.this);
            }
        });
    }

    public interface OnDialogClickListener {
        void onCancel(AlertDialog dialog);

        void onOk(List<ClassRoomResp.ResultBean> checkedList, AlertDialog dialog);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }
}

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
     * The beans in checked must also have their checked flag set, as they are in all: the flags
     * alone tell which are checked, as the adapter keeps them.
     */
    public MultiClassRoomSelectedDialog(Context context, final List<ClassRoomResp.ResultBean> all,
                                        List<ClassRoomResp.ResultBean> checked,
                                        final String gradeId, final String schoolId) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_multi_classroom, null);
        setView(view);
        setTitle("选择班级");

        RecyclerView rvClassRoom = view.findViewById(R.id.mc_classroom_rv);
        TextView tvSchoolClassRoom = view.findViewById(R.id.mc_school_classroom);
        Button btnCancel = view.findViewById(R.id.mc_cancel);
        Button btnOk = view.findViewById(R.id.mc_ok);

        rvClassRoom.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvClassRoom.setAdapter(new ClassRoomChooseAdapter<>(getContext(), all));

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
                for (ClassRoomResp.ResultBean resultBean : checkedOf(all)) {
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
                    listener.onOk(checkedOf(all), MultiClassRoomSelectedDialog.this);
            }
        });
    }

    /** The checked classrooms, in the list's order. */
    private static List<ClassRoomResp.ResultBean> checkedOf(List<ClassRoomResp.ResultBean> all) {
        List<ClassRoomResp.ResultBean> checked = new ArrayList<>();
        for (ClassRoomResp.ResultBean resultBean : all) {
            if (resultBean.isChecked()) {
                checked.add(resultBean);
            }
        }
        return checked;
    }

    public interface OnDialogClickListener {
        void onCancel(AlertDialog dialog);

        void onOk(List<ClassRoomResp.ResultBean> checkedList, AlertDialog dialog);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }
}

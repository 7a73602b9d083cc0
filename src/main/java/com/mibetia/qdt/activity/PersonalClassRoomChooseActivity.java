/*
 * Lets the user pick classrooms of one school, save that choice to their profile on the server,
 * and create a new classroom. onCreate reads the school, grade and comma-separated classroom ids
 * from the intent and then loads the school's classrooms. Items whose id is among the preset ids
 * start checked. The select-all box and the per-item adapter callback both rebuild
 * checkedClassRoom from the checked flags, and postUserUpdate sends that list as a comma-joined id
 * string. Adding a classroom posts it, appends the returned id to classRoomId, and reloads the
 * list.
 */
package com.mibetia.qdt.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.ClassRoomChooseAdapter;
import com.mibetia.qdt.adapter.PersonalGradeSpinnerAdapter;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.AddNewClassRoomResp;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.protocol.bean.ClassRoomResp;
import com.mibetia.qdt.protocol.bean.GradeBean;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.EmptyRecyclerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalClassRoomChooseActivity extends BaseActivity {
    private ClassRoomChooseAdapter adapter;
    /**
     * Same list instance the adapter was built with; it is refilled in place with clear and addAll
     * so the adapter never needs a new reference.
     */
    private List<ClassRoomResp.ResultBean> classroomList = new ArrayList<>();
    /**
     * Checked subset of classroomList; it is emptied and rebuilt by each listener and by every
     * successful load, so it never carries items from an earlier load.
     */
    private List<ClassRoomResp.ResultBean> checkedClassRoom = new ArrayList<>();
    private String schoolId;
    private String gradeId;
    private String classRoomId;
    public static final String KEY_SCHOOL_ID = "KEY_SCHOOL_ID";
    public static final String KEY_GRADE_ID = "KEY_GRADE_ID";
    public static final String KEY_CLASSROOM_ID = "KEY_CLASSROOM_ID";
    /**
     * Ids parsed once from KEY_CLASSROOM_ID in onCreate; read only when a load marks items as
     * checked.
     */
    private List<String> classRoomIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            schoolId = getIntent().getStringExtra(KEY_SCHOOL_ID);
            gradeId = getIntent().getStringExtra(KEY_GRADE_ID);
            classRoomId = getIntent().getStringExtra(KEY_CLASSROOM_ID);
        }
        // Example: "3,7" gives ["3","7"] and "5" gives ["5"]; a null or empty extra leaves the
        // list empty, so nothing starts checked.
        if (!StringUtils.isNullOrEmpty(classRoomId)) {
            if (classRoomId.contains(",")) {
                String[] ids = classRoomId.split(",");
                for (int i = 0; i < ids.length; i++) {
                    classRoomIds.add(ids[i]);
                }
            } else {
                classRoomIds.add(classRoomId);
            }
        }


        setContentView(R.layout.activity_personal_classroom_choose);

        EmptyRecyclerView recyclerView = findViewById(R.id.rv_classroom);
        CheckBox cbAll = findViewById(R.id.cb_all);
        // Select-all clears the checked list first, then either checks and adds every item or only
        // unchecks them, leaving the list empty; it uses adapter, which is assigned below while
        // onCreate is still running, before the user can touch the box.
        cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checkedClassRoom.clear();
                if (isChecked) {
                    for (ClassRoomResp.ResultBean resultBean : classroomList) {
                        resultBean.setChecked(true);
                        checkedClassRoom.add(resultBean);
                    }
                } else {
                    for (ClassRoomResp.ResultBean resultBean : classroomList) {
                        resultBean.setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new ClassRoomChooseAdapter(this, classroomList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setEmptyView(findViewById(R.id.rv_empty));
        // The adapter passes the list it holds, which is classroomList; after flipping one item
        // the whole list is rescanned, so checkedClassRoom follows list order, not click order.
        adapter.setOnCheckedChangeListener(new ClassRoomChooseAdapter.OnCheckedChangeListener<ClassRoomResp.ResultBean>() {
            @Override
            public void onCheckedChanged(int position, boolean isChecked, List<ClassRoomResp.ResultBean> classroomList) {
                classroomList.get(position).setChecked(isChecked);
                checkedClassRoom.clear();
                for (ClassRoomResp.ResultBean resultBean : classroomList) {
                    if (resultBean.isChecked()) {
                        checkedClassRoom.add(resultBean);
                    }
                }
            }
        });
        getClassRoomBySchoolAndGradeId();
    }

    /**
     * Fetches all classrooms for schoolId; the query sends only schoolId and the credentials, not
     * gradeId.
     */
    private void getClassRoomBySchoolAndGradeId() {
        String urlStr = prefs.getServerUrl() + "/moocapi//classroom/getClassroomList?schoolId=" + schoolId;
        String url = urlStr + "&access_token="
                + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());
        // Both the response and the error listener dismiss this dialog, so it closes on success,
        // server failure and network error.
        DialogUtils.showProgressDialog(this);
        queue.add(new GsonRequest<>(Request.Method.GET,
                url, ClassRoomResp.class, new Response.Listener<ClassRoomResp>() {
            @Override
            public void onResponse(ClassRoomResp classRoomResp) {
                DialogUtils.dismissProgressDialog();
                // Code 0 means success; any other code only shows the server message when one is
                // present, and the current list stays as it was.
                if (classRoomResp.getCode() == 0) {
                    classroomList.clear();
                    checkedClassRoom.clear();
                    // Each item's flag is set before it is added, so the adapter's first redraw
                    // already shows the preset selection.
                    for (ClassRoomResp.ResultBean resultBean : classRoomResp.getResult()) {
                        if (classRoomIds.contains(resultBean.getId())) {
                            resultBean.setChecked(true);
                            checkedClassRoom.add(resultBean);
                        } else {
                            resultBean.setChecked(false);
                        }
                    }
                    classroomList.addAll(classRoomResp.getResult());
                    adapter.notifyDataSetChanged();
                } else {
                    if (!StringUtils.isNullOrEmpty(classRoomResp.getMessage())) {
                        toast(classRoomResp.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtils.dismissProgressDialog();
            }
        }));
    }

    /**
     * Joins the checked ids and drops the trailing comma: ids 3 and 7 build "3,7," and send "3,7".
     * With nothing checked it shows a prompt and sends no request.
     */
    public void postUserUpdate() {
        String urlStr = prefs.getServerUrl() + "/moocapi/user/" + prefs.getUserId();
        String url = urlStr + "?access_token="
                + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());
        final Map<String, String> params = new HashMap<>();
        if (checkedClassRoom.size() > 0) {
            StringBuilder classRoom = new StringBuilder();
            for (ClassRoomResp.ResultBean resultBean : checkedClassRoom) {
                classRoom.append(resultBean.getId()).append(",");
            }
            String classIds = classRoom.toString().substring(0, classRoom.length() - 1);
            params.put("selectedClassroom", classIds);
        } else {
            toast("请选择班级");
        }
        // Params are empty only in the nothing-checked branch, which stops the save there.
        if (params.size() == 0) {
            return;
        }
        DialogUtils.showProgressDialog(this, "正在保存……");
        // The body and content type are overridden so params go out as a JSON object, for example
        // {"selectedClassroom":"3,7"}, instead of form fields.
        GsonRequest request = new GsonRequest<CheckLoginResp>(Request.Method.POST,
                url, CheckLoginResp.class, params, new Response.Listener<CheckLoginResp>() {
            @Override
            public void onResponse(CheckLoginResp bean) {
                DialogUtils.dismissProgressDialog();
                // On success the returned user is stored through prefs and the screen stays open;
                // a failure without a message shows the bare numeric code.
                if (bean.getCode() == 0) {
                    toast("保存成功！");
                    prefs.saveUserFromUpdate(bean.getResult());
                } else {
                    if (!StringUtils.isNullOrEmpty(bean.getMessage())) {
                        toast(bean.getMessage());
                    } else {
                        toast(bean.getCode() + "");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtils.dismissProgressDialog();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return new Gson().toJson(params).getBytes();
            }
        };
        queue.add(request);
    }


    /**
     * Public with a single View parameter, the form Android requires for click handlers named in a
     * layout; this one just triggers the save.
     */
    public void saveClassRoom(View view) {
        postUserUpdate();
    }

    public void finishActivity(View view) {
        finish();
    }

    /**
     * The dialog is not cancelable, so only its own cancel and ok views close it. The grade
     * spinner lists the default grades and preselects the grade from the intent when the adapter
     * finds it; -1 leaves the spinner at its first entry.
     */
    public void addNewClassroom(View view) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("新增班级");
        View contentView = LayoutInflater.from(this).inflate(R.layout.view_add_classroom, null);
        final Spinner gradeSpinner = contentView.findViewById(R.id.add_classroom_spinner);
        final EditText newClassRoomName = contentView.findViewById(R.id.add_classroom_name);
        TextView cancel = contentView.findViewById(R.id.add_classroom_cancel);
        TextView ok = contentView.findViewById(R.id.add_classroom_ok);

        PersonalGradeSpinnerAdapter gradeAdapter = new PersonalGradeSpinnerAdapter(this, GradeBean.getDefaultGrades());
        gradeSpinner.setAdapter(gradeAdapter);

        //使年级spinner默认选中目前有的年级
        int selectPosition = gradeAdapter.getSelectItemPosition(gradeId);
        if (selectPosition != -1) {
            gradeSpinner.setSelection(selectPosition, true);
        }

        dialog.setView(contentView);
        dialog.setCancelable(false);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name keeps the dialog open with a prompt; otherwise the dialog closes
                // and the selected grade's id is sent as a string.
                GradeBean gradeBean = (GradeBean) gradeSpinner.getSelectedItem();
                String newClassRoomNameStr = newClassRoomName.getText().toString();
                if (StringUtils.isNullOrEmpty(newClassRoomNameStr)) {
                    toast("请输入您想新增班级名");
                } else {
                    dialog.dismiss();
                    addNewClassRoom(gradeBean.getId() + "", newClassRoomNameStr);
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts className, gradeId and schoolId as params; the URL carries both the access token and
     * the app token. The gradeId parameter hides the field of the same name.
     */
    private void addNewClassRoom(final String gradeId, final String newClassRoomNameStr) {
        String urlStr = prefs.getServerUrl() + "/moocapi/classroom";
        String url = urlStr + "?access_token=" + prefs.getAccessToken() + "&token=" +
                prefs.getAppToken() + "&userName=" + Uri.encode(prefs.getUserName());
        final Map<String, String> params = new HashMap<>();
        params.put("className", newClassRoomNameStr);
        params.put("gradeId", gradeId);
        params.put("schoolId", schoolId);
        DialogUtils.showProgressDialog(this);
        queue.add(new GsonRequest<>(Request.Method.POST,
                url, AddNewClassRoomResp.class, params, new Response.Listener<AddNewClassRoomResp>() {
            @Override
            public void onResponse(AddNewClassRoomResp addNewClassRoomResp) {
                DialogUtils.dismissProgressDialog();
                if (addNewClassRoomResp.getCode() == 0) {
                    String className = addNewClassRoomResp.getResult().getClassName();
                    // Only the classRoomId string grows; classRoomIds stays as parsed in onCreate,
                    // and the reload below takes its checked flags from that list.
                    classRoomId = classRoomId +","+addNewClassRoomResp.getResult().getId();
                    if (!StringUtils.isNullOrEmpty(className)) {
                        AlertDialog dialog = DialogUtils.createAlertDialog(PersonalClassRoomChooseActivity.this,
                                "提示",
                                "恭喜你“" + className + "”新增成功！", 0);
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                    // Reloads whether or not a class name came back, so the new classroom appears
                    // in the grid behind the success dialog.
                    getClassRoomBySchoolAndGradeId();
                } else {
                    if (!StringUtils.isNullOrEmpty(addNewClassRoomResp.getMessage())) {
                        toast(addNewClassRoomResp.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtils.dismissProgressDialog();
            }
        }));
    }
}

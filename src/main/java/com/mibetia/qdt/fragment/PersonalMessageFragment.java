/*
 * Shows the signed-in teacher's profile and sends each edit to the server. refreshUserMsg reads
 * the user JSON stored in prefs, fills the views and rebuilds the per-grade classroom map.
 * onResume calls getUserById, which stores the fresh user and then refreshes again. Every edit
 * (dialogs, radio group, spinners, region picker, classroom dialog) builds a UserUpdateBean for
 * postUserUpdate; a successful reply is saved to prefs and redrawn through refreshUserMsg(true).
 * Region data loads on a background thread that mHandler coordinates, and a region change reloads
 * the school list, which may post the new school.
 */
package com.mibetia.qdt.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.MyClassRoomAdapter;
import com.mibetia.qdt.adapter.PersonalGradeSpinnerAdapter;
import com.mibetia.qdt.adapter.PersonalSchoolSpinnerAdapter;
import com.mibetia.qdt.adapter.PersonalSubjectSpinnerAdapter;
import com.mibetia.qdt.base.BaseFragment;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.protocol.bean.ClassRoomResp;
import com.mibetia.qdt.protocol.bean.GradeBean;
import com.mibetia.qdt.protocol.bean.ProvinceBean;
import com.mibetia.qdt.protocol.bean.SchoolListResp;
import com.mibetia.qdt.protocol.bean.Subject;
import com.mibetia.qdt.protocol.bean.UserUpdateBean;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.ProvinceHelper;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.MultiClassRoomSelectedDialog;
import com.mibetia.qdt.view.PersonalItemLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description: 个人信息fragment
 */
public class PersonalMessageFragment extends BaseFragment implements View.OnClickListener {

    private PersonalItemLayout itemUserName;
    private PersonalItemLayout itemEmail;
    private PersonalItemLayout itemNumber;
    private PersonalItemLayout itemPhone;
    private PersonalItemLayout itemType;
    private PersonalItemLayout itemCity;
    private PersonalItemLayout itemClassChoose;
    private Spinner spinnerSchool;
    private Spinner spinnerGrade;
    private Spinner spinnerSubject;
    private RadioGroup rgSex;
    private RadioButton radioBtnMale;
    private RadioButton radioBtnFemale;
    /**
     * Shown in place of the school spinner when the chosen area returns no schools; it holds the
     * warning icon that opens the contact notice.
     */
    private LinearLayout llSchoolNon;
    private ImageView imgNonWarning;
    private RecyclerView rvMyClassRoom;


    /**
     * Parsed again from prefs on every refresh. Its region and school ids are the saved values
     * that the cur* ids are compared against before a region or school change is posted.
     */
    private CheckLoginResp.ResultBean userInfoBean;//个人信息bean

    /**
     * The cur* ids hold what the user has picked or what was last loaded; the region picker and
     * the school list can change them before the server has accepted anything.
     */
    private String curProvinceId = null;//当前省ID
    private String curCityId = null;//当前市ID
    private String curAreaId = null;//当前区域Id
    private String curSchoolId = null;//当前用户选择的学校ID;
    private String curGradeId = null;//当前用户年级Id
    /**
     * Subject code of the teacher, taken from the teacher bean on refresh and replaced by the
     * subject spinner's choice.
     */
    private int curSubject;//当前用户所在学科
    private String previousGradeId = null;//上一次所选择的年级id，
    private ProvinceHelper provinceHelper;// 省市区工具类
    /**
     * Set only after the loader thread reports success (message 2); until then a tap on the city
     * row starts loading instead of opening the picker.
     */
    private boolean isLoaded = false;//本地省市区信息是否加载完成
    private List<SchoolListResp.ResultBean> schoolList = new ArrayList<>();//学校列表
    private PersonalSchoolSpinnerAdapter schoolAdapter;//学校 spinner adapter
    private PersonalGradeSpinnerAdapter gradeAdapter;//年级 spinner adapter
    /**
     * Ids of classrooms already taught. The classroom fetch clears and rebuilds it for one grade
     * to decide which rows start checked.
     */
    private List<String> classroomIds = new ArrayList<>();//班级ID集合

    /**
     * Keys are grade ids as strings; refreshUserMsg seeds "3" through "9" with empty lists. Each
     * list holds the classrooms taught in that grade, and the joined ids of all lists form the
     * selectedClassroom value that is posted.
     */
    private Map<String, List<ClassRoomResp.ResultBean>> classRoomMap = new HashMap<>();//我所带班级，第一个String代表年级id
    /**
     * Replaced by each classroom response and handed to the multi-select dialog as the full choice
     * list.
     */
    private List<ClassRoomResp.ResultBean> curGradeClassRoomList = new ArrayList<>();//当前年级的所有班级
    /**
     * Cleared on each classroom response and refilled with the returned classrooms the teacher
     * already has, so the dialog can pre-check them.
     */
    private List<ClassRoomResp.ResultBean> curGradeCheckedClassRoomList = new ArrayList<>();//当前年级带的班级

    /**
     * Display strings backing myClassRoomAdapter. refreshUserMsg changes this same list in place
     * and then notifies the adapter.
     */
    private List<String> myClassRoomName = new ArrayList<>();//我所带班级name
    private MyClassRoomAdapter myClassRoomAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment, not per view, so it lives as long as isLoaded and a later
        // view does not reload region data.
        provinceHelper = new ProvinceHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_message, null);
        itemUserName = view.findViewById(R.id.item_p_user);
        itemEmail = view.findViewById(R.id.item_p_email);
        itemNumber = view.findViewById(R.id.item_p_number);
        itemPhone = view.findViewById(R.id.item_p_phone);
        itemType = view.findViewById(R.id.item_p_type);
        itemCity = view.findViewById(R.id.item_p_city);
        itemClassChoose = view.findViewById(R.id.item_p_classroom);
        rvMyClassRoom = view.findViewById(R.id.rv_my_class_room);
        spinnerSchool = view.findViewById(R.id.item_p_school_spinner);
        spinnerGrade = view.findViewById(R.id.item_p_grade_spinner);
        spinnerSubject = view.findViewById(R.id.item_p_subject_spinner);
        rgSex = view.findViewById(R.id.item_p_sex_rg);
        radioBtnMale = view.findViewById(R.id.item_p_sex_male);
        radioBtnFemale = view.findViewById(R.id.item_p_sex_female);
        llSchoolNon = view.findViewById(R.id.item_p_school_non);
        imgNonWarning = view.findViewById(R.id.item_p_school_non_warning);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: the first refresh fills the cur* ids before the spinners are set up.
        // Listeners are attached after it, so the initial radio check does not post an update.
        super.onViewCreated(view, savedInstanceState);
        //初始化数据
        refreshUserMsg(false);
        itemUserName.setOnClickListener(this);
        itemCity.setOnClickListener(this);
        itemType.setOnClickListener(this);
        itemNumber.setOnClickListener(this);
        itemPhone.setOnClickListener(this);
        itemEmail.setOnClickListener(this);
        imgNonWarning.setOnClickListener(this);
        itemClassChoose.setOnClickListener(this);
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Sex is sent as "1" for male and "2" for female, the same codes refreshUserMsg
                // reads back (1 means male, anything else female).
                UserUpdateBean bean = new UserUpdateBean();
                if(checkedId == R.id.item_p_sex_male){
                    bean.setSex("1");
                }else if (checkedId == R.id.item_p_sex_female){
                    bean.setSex("2");
                }
                postUserUpdate(bean);
            }
        });
        schoolAdapter = new PersonalSchoolSpinnerAdapter(getContext(), schoolList);
        spinnerSchool.setAdapter(schoolAdapter);
        spinnerSchool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection, including the one made in code after a school list loads,
                // updates curSchoolId from the adapter's item.
                PersonalSchoolSpinnerAdapter adapter = (PersonalSchoolSpinnerAdapter) parent.getAdapter();
                SchoolListResp.ResultBean item = adapter.getItem(position);
                curSchoolId = item.getId();
                // The update is posted only when region or school differs from the saved user.
                // Reselecting the stored school in the stored area sends nothing, while any new
                // pick from the region picker plus a school sends all five region and school
                // fields together.
                if(userInfoBean != null &&
                        (!userInfoBean.getProvinceId().equals(curProvinceId)
                        || !userInfoBean.getCityId().equals(curCityId)
                        || !userInfoBean.getAreaId().equals(curAreaId)
                        || !userInfoBean.getSchoolId().equals(curSchoolId))){
                    UserUpdateBean bean = new UserUpdateBean();
                    bean.setProvinceId(curProvinceId);
                    bean.setCityId(curCityId);
                    bean.setAreaId(curAreaId);
                    bean.setSchoolId(curSchoolId);
                    bean.setSchoolName(item.getSchoolName());
                    postUserUpdate(bean);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The first school list comes from the saved area id. Its response selects the saved
        // school and may post if the first school has to stand in.
        getSchoolListByAreaId(userInfoBean.getAreaId());
        gradeAdapter = new PersonalGradeSpinnerAdapter(getContext(), GradeBean.getDefaultGrades());
        spinnerGrade.setAdapter(gradeAdapter);
        // curGradeId was filled by the refresh above. If the adapter does not find it (-1), the
        // spinner keeps its default row.
        int selectItemPosition = gradeAdapter.getSelectItemPosition(curGradeId);
        if(selectItemPosition != -1){
            spinnerGrade.setSelection(selectItemPosition, true);
        }
        spinnerGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PersonalGradeSpinnerAdapter adapter = (PersonalGradeSpinnerAdapter) parent.getAdapter();
                GradeBean item = adapter.getItem(position);
                // The grade id is turned into a string so it matches the keys of classRoomMap.
                curGradeId = item.getId()+"";
                UserUpdateBean bean = new UserUpdateBean();
                bean.setGradeId(curGradeId);
                // The grade is saved only if the teacher already has classrooms in it. For
                // example, picking a grade whose list is empty changes curGradeId locally but
                // posts nothing; the classroom dialog later posts the grade along with the
                // classrooms.
                if(!classRoomMap.containsKey(curGradeId) || classRoomMap.get(curGradeId).size() <= 0){
                    return;
                }
                postUserUpdate(bean);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        PersonalSubjectSpinnerAdapter adapter = new PersonalSubjectSpinnerAdapter(getContext(), Arrays.asList(Subject.values()));
        spinnerSubject.setAdapter(adapter);
        // Positions the spinner on the subject code read by the refresh before the listener is
        // attached.
        int position = adapter.getSelectItemPosition(curSubject);
        spinnerSubject.setSelection(position,true);
        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PersonalSubjectSpinnerAdapter adapter = (PersonalSubjectSpinnerAdapter) parent.getAdapter();
                Subject item = adapter.getItem(position);
                // Any selection of a subject posts that subject's code as a string.
                curSubject = item.getSubject();
                UserUpdateBean bean = new UserUpdateBean();
                bean.setSubject(curSubject+"");
                postUserUpdate(bean);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        myClassRoomAdapter = new MyClassRoomAdapter(myClassRoomName);
        // A one-column grid, so classroom names stack as a single list.
        rvMyClassRoom.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvMyClassRoom.setAdapter(myClassRoomAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the user on every resume, so edits made elsewhere show up. The response also
        // triggers refreshUserMsg(true).
        getUserById();//拿到最新数据
    }


    /**
     * The region loader thread. While it is non-null, message 1 will not start another; message 3
     * clears it so a retry can run.
     */
    private Thread thread;

    /**
     * 刷新界面
     * @param isDelayed 是否同时刷新年级选择
     */
    private void refreshUserMsg(boolean isDelayed){
        try {
            // Every field below comes from the JSON stored in prefs, so the view always shows the
            // last saved server reply, not unsaved local picks.
            userInfoBean = new Gson().fromJson(prefs.getUserInfo(),CheckLoginResp.ResultBean.class);
            if(userInfoBean.getSex() == 1){
                radioBtnMale.setChecked(true);
            }else {
                radioBtnFemale.setChecked(true);
            }
            itemUserName.getRightText().setText(userInfoBean.getUserName());
            CheckLoginResp.ResultBean.TeacherBean teacher = userInfoBean.getTeacher();
            if(teacher != null){
                // Teacher type 1 shows the head-teacher label and 2 shows the subject-teacher
                // label; any other value leaves the row's text unchanged.
                if(teacher.getTeacherType() == 1){
                    itemType.setRightText("班主任");
                }else if(teacher.getTeacherType() == 2){
                    itemType.setRightText("学科老师");
                }
                // The "暂无" (none) placeholder is shown when the teacher number, email or phone is
                // empty.
                String teacherNum = "暂无";
                if(!StringUtils.isNullOrEmpty(teacher.getTeacherNum())){
                    teacherNum = teacher.getTeacherNum();
                }
                itemNumber.setRightText(teacherNum);
                curSubject = teacher.getSubject();
            }
            String email = "暂无";
            if(!StringUtils.isNullOrEmpty(userInfoBean.getEmail())){
                email = userInfoBean.getEmail();
            }
            itemEmail.getRightText().setText(email);
            String phone = "暂无";
            if(!StringUtils.isNullOrEmpty(userInfoBean.getPhone())){
                phone = userInfoBean.getPhone();
            }
            itemPhone.getRightText().setText(phone);
            // Grade and school ids are reset to the saved values, which overwrites any local
            // choice that was not accepted by the server.
            curGradeId = userInfoBean.getGradeId();
            curSchoolId = userInfoBean.getSchoolId();
            // Only refreshes after a server reply pass true; by then gradeAdapter exists and the
            // spinner can be moved to the saved grade.
            if(isDelayed){
                //更新年级
                int selectItemPosition = gradeAdapter.getSelectItemPosition(curGradeId);
                if(selectItemPosition != -1){
                    spinnerGrade.setSelection(selectItemPosition, true);
                }
            }
            String cityName = StringUtils.isNullOrEmpty(userInfoBean.getCityName()) ? "" : userInfoBean.getCityName();
            String provinceName = StringUtils.isNullOrEmpty(userInfoBean.getProvinceName()) ? "" : userInfoBean.getProvinceName();
            String areaName = StringUtils.isNullOrEmpty(userInfoBean.getAreaName()) ? "" : userInfoBean.getAreaName();
            itemCity.getRightText().setText(String.format("%s %s %s", provinceName, cityName, areaName));
            //我的班级
            List<CheckLoginResp.ResultBean.ClassroomListBean> myClassRoomList;
            List<ClassRoomResp.ResultBean> classRoomBeanList = new ArrayList<>();
            // The map is rebuilt from scratch. Only grades "3" to "9" get a list, so a classroom
            // whose grade id falls outside that range is neither mapped nor shown.
            classRoomMap.clear();
            for(int i = 3; i <= 9; i ++){//初始化年级
                classRoomMap.put(String.valueOf(i),new ArrayList<ClassRoomResp.ResultBean>());
            }
            myClassRoomList = userInfoBean.getClassroomList();
            for(CheckLoginResp.ResultBean.ClassroomListBean classroomListBean : myClassRoomList){
                // classroomIds is added to here without being cleared first; the classroom fetch
                // clears and rebuilds it before it is used for checking.
                classroomIds.add(classroomListBean.getId());
                String gradeId = classroomListBean.getGradeId();
                if(classRoomMap.containsKey(gradeId)){
                    List<ClassRoomResp.ResultBean> list = classRoomMap.get(gradeId);
                    // Each saved classroom is copied into the response bean type so the map and
                    // the selection dialog work with one type, and it is marked checked because
                    // the teacher already has it.
                    ClassRoomResp.ResultBean resultBean = new ClassRoomResp.ResultBean();
                    resultBean.setSchoolId(classroomListBean.getSchoolId());
                    resultBean.setClassName(classroomListBean.getClassName());
                    resultBean.setCreateBy(classroomListBean.getCreateBy());
                    resultBean.setCreateTime(classroomListBean.getCreateTime());
                    resultBean.setEnable(classroomListBean.isEnable());
                    resultBean.setGradeId(classroomListBean.getGradeId());
                    resultBean.setGradeName(classroomListBean.getGradeName());
                    resultBean.setId(classroomListBean.getId());
                    resultBean.setSchoolName(classroomListBean.getSchoolName());
                    resultBean.setUpdateBy(classroomListBean.getUpdateBy());
                    resultBean.setUpdateTime(classroomListBean.getUpdateTime());
                    resultBean.setChecked(true);
                    list.add(resultBean);
                    classRoomBeanList.add(resultBean);
                    classRoomMap.put(gradeId,list);
                }
            }
            // The region ids are set from the saved user. Comparisons in the school handlers then
            // count as changes only what the user picks afterwards.
            curProvinceId = userInfoBean.getProvinceId();
            curCityId = userInfoBean.getCityId();
            curAreaId = userInfoBean.getAreaId();

            List<String> classroomNames = new ArrayList<>();
            for(ClassRoomResp.ResultBean resultBean : classRoomBeanList){
                // Only classrooms in the current school are listed, each shown as
                // "grade-class-school". For example, a saved classroom with grade 五年级, class 2班
                // and school X is shown as "五年级-2班-X".
                if(curSchoolId.equals(resultBean.getSchoolId())){
                    classroomNames.add(resultBean.getGradeName()+"-"+resultBean.getClassName()+"-"+resultBean.getSchoolName());
                }
            }
            myClassRoomName.clear();
            myClassRoomName.addAll(classroomNames);
            myClassRoomAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each profile row opens its own editor; the grade, subject and sex controls post through
        // their own listeners.
        switch (v.getId()){
            //修改姓名
            case R.id.item_p_user:
                showModifyUserNameDialog();
                break;
            //修改手机号
            case R.id.item_p_phone:
                showModifyPhoneDialog();
                break;
            //修改邮箱
            case R.id.item_p_email:
                showModifyEmailDialog();
                break;
            //修改教师编号
            case R.id.item_p_number:
                showModifyTeacherNumberDialog();
                break;
            //省市区
            case R.id.item_p_city:
                // When region data is already loaded the picker opens at once. Otherwise message 1
                // loads it and message 2 opens the same picker when loading ends.
                if (isLoaded){
                    provinceHelper.showPickerView(getContext(), new ProvinceHelper.OnOptionsSelectBeanListener() {
                        @Override
                        public void onOptionsSelect(Object options1Obj, Object options2Obj, Object options3Obj) {
                            ProvinceBean provinceBean = (ProvinceBean) options1Obj;
                            ProvinceBean.CityBean cityBean = (ProvinceBean.CityBean) options2Obj;
                            ProvinceBean.CityBean.AreaBean areaBean = (ProvinceBean.CityBean.AreaBean) options3Obj;
                            curProvinceId = provinceBean.getId();
                            curCityId = cityBean.getId();
                            // The new region ids are kept only locally. The reloaded school list
                            // decides whether they are posted, together with a school.
                            curAreaId = areaBean.getId();
                            String province = provinceBean.getName();
                            String city = cityBean.getName();
                            String area = areaBean.getName();

                            String cityName = String.format("%s %s %s", province, city, area);
                            itemCity.getRightText().setText(cityName);
                            getSchoolListByAreaId(curAreaId);
                        }
                    });
                }else {
                    mHandler.sendEmptyMessage(1);
                }
                break;
            case R.id.item_p_classroom:
                // Fetches classrooms for the current school and grade. The multi-select dialog
                // opens only when that response succeeds.
                getClassRoomBySchoolAndGradeId(curSchoolId,curGradeId);
                break;
            //提供没有学校时的联系方式
            case R.id.item_p_school_non_warning:
                showSchoolNonWarningDialog();
                break;
        }
    }

    private void showSchoolNonWarningDialog(){
        // A fixed notice with contact details, shown when the user taps the warning next to the
        // empty school list.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("如果没有找到你所在学校，请联系我们为你添加\n客服电话：000-00000000 分机：000\n邮箱：service@support.example\n自行添加学校，需要确认自己所选省市区是否正确对应！");
        builder.setPositiveButton(android.R.string.ok,null);
        builder.show();
    }

    /**
     * 修改邮箱的对话框
     */
    private void showModifyEmailDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("修改邮箱");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_edit,null);
        final EditText editText = view.findViewById(R.id.et_content);
        builder.setView(view);
        editText.setHint("请输入本人邮箱");
        String email = "";
        // The field starts with the saved email, or empty when none is set, with the cursor at the
        // end.
        if(!StringUtils.isNullOrEmpty(userInfoBean.getEmail())){
            email = userInfoBean.getEmail();
        }
        editText.setText(email);
        editText.setSelection(email.length());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Input is capped at 20 characters, so longer addresses cannot be typed here.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        builder.setNegativeButton(android.R.string.cancel,null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = editText.getText().toString();
                // Empty input and input rejected by StringUtils.isEmail each show a toast and post
                // nothing; the dialog still closes.
                if(StringUtils.isNullOrEmpty(email)){
                    toast("邮箱不能设置为空！");
                    return;
                }else if(!StringUtils.isEmail(email)){
                    toast("请检查邮箱格式是否正确！");
                    return;
                }
                UserUpdateBean bean = new UserUpdateBean();
                bean.setEmail(email);
                postUserUpdate(bean);
            }
        });
        // Not cancelable, so back or an outside tap does not close it; only the buttons do.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 修改手机号的对话框
     */
    private void showModifyPhoneDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("修改手机");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_edit,null);
        final EditText editText = view.findViewById(R.id.et_content);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // Phone input uses the phone keypad and is capped at 11 characters; StringUtils.isMobile
        // then checks the format before posting.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        editText.setHint("请输入本人手机");
        String phone = "";
        if(!StringUtils.isNullOrEmpty(userInfoBean.getPhone())){
            phone = userInfoBean.getPhone();
        }
        editText.setText(phone);
        editText.setSelection(phone.length());
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel,null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phone = editText.getText().toString();
                if(StringUtils.isNullOrEmpty(phone)){
                    toast("手机号不能设置为空！");
                    return;
                }else if(!StringUtils.isMobile(phone)){
                    toast("请检查手机号格式是否正确！");
                    return;
                }
                UserUpdateBean bean = new UserUpdateBean();
                bean.setPhone(phone);
                postUserUpdate(bean);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 修改教师编号对话框
     */
    private void showModifyTeacherNumberDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("修改编号");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_edit,null);
        final EditText editText = view.findViewById(R.id.et_content);
        editText.setHint("请输入您的教师编号");
        // Without a teacher bean the field starts empty. Confirming still posts a teacher number.
        if(userInfoBean.getTeacher() != null){
            String teacherNum = "";
            if(!StringUtils.isNullOrEmpty(userInfoBean.getTeacher().getTeacherNum())){
                teacherNum = userInfoBean.getTeacher().getTeacherNum();
            }
            editText.setText(teacherNum);
            editText.setSelection(teacherNum.length());
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel,null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String teacherNum = editText.getText().toString();
                // Only an empty number is rejected; any other text of up to 20 characters is
                // posted as is.
                if(StringUtils.isNullOrEmpty(teacherNum)){
                    toast("编号不能为空！");
                    return;
                }
                UserUpdateBean bean = new UserUpdateBean();
                bean.setTeacherNum(teacherNum);
                postUserUpdate(bean);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 显示修改用户名对话框
     */
    private void showModifyUserNameDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("修改姓名");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_edit,null);
        final EditText editText = view.findViewById(R.id.et_content);
        builder.setView(view);
        editText.setHint("请输入你的姓名");
        // Names are capped at 20 characters and must not be empty; no other check is made.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        String userName = "";
        if(!StringUtils.isNullOrEmpty(userInfoBean.getUserName())){
            userName = userInfoBean.getUserName();
        }
       editText.setText(userName);
        editText.setSelection(userName.length());
        builder.setNegativeButton(android.R.string.cancel,null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String userName = editText.getText().toString();
                if(StringUtils.isNullOrEmpty(userName)){
                    toast("姓名不能设置为空！");
                    return;
                }
                UserUpdateBean bean = new UserUpdateBean();
                bean.setUserName(userName);
                postUserUpdate(bean);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 省市区数据加载的消息处理
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created with its no-argument constructor while the fragment is built,
            // so these messages run on that thread's looper and may touch views. Message 1 starts
            // loading, 2 means loading succeeded and 3 means it failed.
            switch (msg.what){
                case 1://开始
                    DialogUtils.showProgressDialog(getContext());
                    // Only one loader thread runs at a time; case 3 drops a failed one.
                    if(thread == null){
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The loader gets mHandler so it can report back with message 2 or
                                // 3.
                                provinceHelper.initJsonData(getContext(),mHandler);
                            }
                        });
                        thread.start();
                    }
                    break;
                case 2://完成
                    // After a successful load the picker opens right away, so the tap that started
                    // loading still leads to a choice.
                    DialogUtils.dismissProgressDialog();
                    provinceHelper.showPickerView(getContext(), new ProvinceHelper.OnOptionsSelectBeanListener() {
                        @Override
                        public void onOptionsSelect(Object options1Obj, Object options2Obj, Object options3Obj) {
                            ProvinceBean provinceBean = (ProvinceBean) options1Obj;
                            ProvinceBean.CityBean cityBean = (ProvinceBean.CityBean) options2Obj;
                            ProvinceBean.CityBean.AreaBean areaBean = (ProvinceBean.CityBean.AreaBean) options3Obj;
                            curProvinceId = provinceBean.getId();
                            curCityId = cityBean.getId();
                            curAreaId = areaBean.getId();
                            String province = provinceBean.getName();
                            String city = cityBean.getName();
                            String area = areaBean.getName();

                            String cityName = String.format("%s %s %s", province, city, area);
                            itemCity.getRightText().setText(cityName);
                            getSchoolListByAreaId(curAreaId);
                        }
                    });
                    // Later taps on the city row skip loading and go straight to the picker.
                    isLoaded = true;
                    break;
                case 3:
                    DialogUtils.dismissProgressDialog();
                    // The failed loader is dropped, so the next tap on the city row starts another.
                    thread = null;
                    Toast.makeText(getContext(), "Parse Failed", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 获取用户信息
     */
    private void getUserById(){
        // Only the user name is URI-encoded; the id and tokens are appended as stored.
        final String url = prefs.getServerUrl() + "/moocapi/user/getUserByUserId?userId=" + prefs.getUserId() +
                "&access_token=" + prefs.getAccessToken() + "&token=" + prefs.getAppToken() + "&userName=" + Uri.encode(prefs.getUserName());
        DialogUtils.showProgressDialog(getContext());
        GsonRequest<CheckLoginResp> request = new GsonRequest<CheckLoginResp>(Request.Method.GET, url, CheckLoginResp.class,
                new Response.Listener<CheckLoginResp>() {
                    @Override
                    public void onResponse(CheckLoginResp resp) {
                        DialogUtils.dismissProgressDialog();
                        // Code 0 means success. The result is saved first, because refreshUserMsg
                        // reads from prefs, not from the response.
                        if (resp.getCode() == 0) {
                            if(resp.getResult() != null){
                                prefs.saveUserFromUpdate(resp.getResult());
                                if(resp.getResult().getSchoolVersion() != null){
                                    // The school version object is stored as JSON only when
                                    // present; otherwise the old stored value stays.
                                    prefs.setSchoolVersion(new Gson().toJson(resp.getResult().getSchoolVersion()));
                                }
                                refreshUserMsg(true);
                            }
                        } else {
                            if(!StringUtils.isNullOrEmpty(resp.getMessage())){
                                toast(resp.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the progress dialog; the view keeps showing the last
                // stored user.
                DialogUtils.dismissProgressDialog();
            }
        });
        queue.add(request);
    }

    /**
     * 获取学校列表
     * @param areaId
     */
    private void getSchoolListByAreaId(String areaId){
        final String url = prefs.getServerUrl() + "/moocapi"+"/"+"/address/read/getSchoolList" +
                "?areaId="+areaId+"&access_token=" + prefs.getAccessToken() + "&token=" + prefs.getAppToken() + "&userName=" + Uri.encode(prefs.getUserName());
        // The area id is put into the query unencoded. It comes from the saved user or from the
        // region picker.
        DialogUtils.showProgressDialog(getContext());
        GsonRequest<SchoolListResp> request = new GsonRequest<SchoolListResp>(Request.Method.GET, url, SchoolListResp.class,
                new Response.Listener<SchoolListResp>() {
                    @Override
                    public void onResponse(SchoolListResp resp) {
                        DialogUtils.dismissProgressDialog();
                        if (resp.getCode() == 0) {
                            // A non-empty list shows the spinner and replaces schoolList in place,
                            // because the adapter was built on that same list.
                            if(resp.getResult().size() > 0){
                                spinnerSchool.setVisibility(View.VISIBLE);
                                llSchoolNon.setVisibility(View.GONE);
                                schoolList.clear();
                                schoolList.addAll(resp.getResult());
                                schoolAdapter.notifyDataSetChanged();
                                // The spinner is moved to the current school's position. Selecting
                                // in code also runs the school listener.
                                int selectItemPosition = schoolAdapter.getSelectItemPosition(curSchoolId);
                                spinnerSchool.setSelection(selectItemPosition,true);
                                //如果当前是0的时候，应该更新信息
                                if(selectItemPosition == 0){
                                    SchoolListResp.ResultBean bean = resp.getResult().get(0);
                                    curSchoolId = bean.getId();
                                    if(userInfoBean != null &&
                                            (!userInfoBean.getProvinceId().equals(curProvinceId)
                                                    || !userInfoBean.getCityId().equals(curCityId)
                                                    || !userInfoBean.getAreaId().equals(curAreaId)
                                                    || !userInfoBean.getSchoolId().equals(curSchoolId))){
                                        UserUpdateBean updateBean = new UserUpdateBean();
                                        updateBean.setProvinceId(curProvinceId);
                                        updateBean.setCityId(curCityId);
                                        updateBean.setAreaId(curAreaId);
                                        updateBean.setSchoolId(curSchoolId);
                                        updateBean.setSchoolName(bean.getSchoolName());
                                        postUserUpdate(updateBean);
                                    }
                                }
                            }else {
                                // No schools in this area: the school id is blanked and the notice
                                // layout replaces the spinner. A blank school id also keeps
                                // postUserUpdate from sending region fields.
                                curSchoolId = "";
                                spinnerSchool.setVisibility(View.GONE);
                                llSchoolNon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if(!StringUtils.isNullOrEmpty(resp.getMessage())){
                                toast(resp.getMessage());
                            }
                            // A server error code or network failure also blanks the school id, so
                            // stale school data is not carried into later region posts.
                            curSchoolId = "";
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                curSchoolId = "";
            }
        });
        queue.add(request);
    }

    /**
     * 获取班级列表  (school_id)
     */
    private void getClassRoomBySchoolAndGradeId(String schoolId,final String gradeId){
        // Unlike the other requests, this one sends no app token.
        String url = prefs.getServerUrl() + "/moocapi"+"/"+"/classroom/getClassroomList" +
                "?schoolId=" + schoolId + "&gradeId=" + gradeId +
                "&access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());
        DialogUtils.showProgressDialog(getContext());
        GsonRequest<ClassRoomResp> request = new GsonRequest<ClassRoomResp>(Request.Method.GET, url, ClassRoomResp.class,
                new Response.Listener<ClassRoomResp>() {
                    @Override
                    public void onResponse(ClassRoomResp resp) {
                        DialogUtils.dismissProgressDialog();
                        if (resp.getCode() == 0) {
                            //需要先刷选已选择的班级
                            curGradeClassRoomList = resp.getResult();
                            curGradeCheckedClassRoomList.clear();
                            // classroomIds is rebuilt from the map entry of the requested grade
                            // only, so pre-checking is limited to that grade.
                            classroomIds.clear();
                            if(classRoomMap.containsKey(gradeId)){
                                List<ClassRoomResp.ResultBean> list = classRoomMap.get(gradeId);
                                for(ClassRoomResp.ResultBean resultBean : list){
                                    classroomIds.add(resultBean.getId());
                                }
                                List<Integer> checkedIndexs = new ArrayList<>();
                                // A returned classroom is pre-checked when its id is among those
                                // taught. For example, if the map holds ids a and b for grade "4"
                                // and the server returns a, c and b, then a and b are checked and
                                // c is not.
                                for(int i = 0; i < resp.getResult().size(); i++){
                                    ClassRoomResp.ResultBean resultBean = resp.getResult().get(i);
                                    if(resultBean != null && classroomIds.contains(resultBean.getId())){
                                        checkedIndexs.add(i);
                                        resultBean.setChecked(true);
                                        curGradeCheckedClassRoomList.add(resultBean);
                                    }
                                }
                            }
                            MultiClassRoomSelectedDialog dialog = new MultiClassRoomSelectedDialog(getContext(),
                                    curGradeClassRoomList, curGradeCheckedClassRoomList, curGradeId, curSchoolId);
                            dialog.show();
                            dialog.setOnDialogClickListener(new MultiClassRoomSelectedDialog.OnDialogClickListener() {
                                @Override
                                public void onCancel(AlertDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onOk(List<ClassRoomResp.ResultBean> result,AlertDialog dialog) {
                                    dialog.dismiss();
                                    //刷新当前年级，如果所有年级均为空,应该检查哪个年级下面有班级，则跳转
                                    if(classRoomMap.containsKey(curGradeId)){
                                        // Choosing no classroom is allowed only if another grade
                                        // still has classrooms; the teacher's grade then moves to
                                        // that grade.
                                        if(result.size() == 0){
                                            //如果你未选择年级下的班级，我们会将您的年级改为该
                                            List<ClassRoomResp.ResultBean> list = new ArrayList<ClassRoomResp.ResultBean>();
                                            Set<Map.Entry<String,List<ClassRoomResp.ResultBean>>> classRoomEntrySet = classRoomMap.entrySet();
                                            for(Map.Entry<String,List<ClassRoomResp.ResultBean>> entry : classRoomEntrySet){
                                                if(curGradeId.equals(entry.getKey())){
                                                    continue;
                                                }
                                                list.addAll(entry.getValue());
                                            }
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                            // With no classrooms in any other grade, clearing this
                                            // grade would leave the teacher with none, so an alert
                                            // is shown and the map is left unchanged.
                                            if(list.size() == 0){
                                                //表示其它年级也没有班级，则显示不能修改
                                                builder.setTitle("提示");
                                                builder.setMessage("您必须选择班级才可以修改成功");
                                                builder.setPositiveButton("确定",null);
                                                builder.show();
                                                return;
                                            }
                                            // The current grade's list is emptied (result is empty
                                            // here) before the grade moves.
                                            List<ClassRoomResp.ResultBean> curGradeRooms = classRoomMap.get(curGradeId);
                                            curGradeRooms.clear();
                                            curGradeRooms.addAll(result);
                                            // The new grade is taken from the first classroom of
                                            // the other grades. The map is a HashMap, so which
                                            // grade comes first depends on its iteration order,
                                            // not on the grade number.
                                            ClassRoomResp.ResultBean bean = list.get(0);
                                            curGradeId = bean.getGradeId();
                                            int selectItemPosition = gradeAdapter.getSelectItemPosition(curGradeId);
                                            if(selectItemPosition != -1){
                                                // Moving the spinner runs the grade listener, which
                                                // may post the new grade by itself, before the
                                                // combined post below.
                                                spinnerGrade.setSelection(selectItemPosition, true);
                                            }
                                            builder.setMessage("您未选择对应年级下的班级，我们会将您的年级改为"+bean.getGradeName());
                                            builder.setPositiveButton("确定",null);
                                            builder.show();
                                        }else {
                                            // A non-empty choice replaces the current grade's
                                            // list, keeping the map as the single source of
                                            // classrooms taught.
                                            List<ClassRoomResp.ResultBean> list = classRoomMap.get(curGradeId);
                                            list.clear();
                                            list.addAll(result);
                                        }
                                        //更新信息
                                        Set<Map.Entry<String,List<ClassRoomResp.ResultBean>>> classRoomEntrySet = classRoomMap.entrySet();
                                        // Ids of all grades are joined with commas. For example,
                                        // grade "3" holding a and b and grade "4" holding c give
                                        // "a,b,c," and then "a,b,c" after the trailing comma is
                                        // cut; the order follows the HashMap.
                                        StringBuilder builder = new StringBuilder();
                                        for(Map.Entry<String,List<ClassRoomResp.ResultBean>> entry : classRoomEntrySet){
                                            List<ClassRoomResp.ResultBean> list = entry.getValue();
                                            if(list.size() > 0){
                                                for(ClassRoomResp.ResultBean resultBean : list){
                                                    builder.append(resultBean.getId()).append(",");
                                                }
                                            }
                                        }
                                        // When every grade is empty nothing is posted.
                                        if(builder.length() > 0){
                                            //表示有班级更新
                                            String classRoomIds = builder.substring(0,builder.length()-1);
                                            UserUpdateBean bean = new UserUpdateBean();
                                            bean.setSelectedClassroom(classRoomIds);
                                            // The grade is sent with the classrooms, so a grade
                                            // switched above is saved in the same request.
                                            bean.setGradeId(curGradeId);
                                            postUserUpdate(bean);
                                        }
                                    }
                                }
                            });
                        } else {
                            if(!StringUtils.isNullOrEmpty(resp.getMessage())){
                                toast(resp.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
            }
        });
        queue.add(request);

    }

    /**
     * 界面基本信息修改
     * @param bean
     */
    public void postUserUpdate(UserUpdateBean bean){
        // The user id is a path segment, and the token and encoded user name go in the query while
        // the changes go in the body.
        String url = prefs.getServerUrl() + "/moocapi/user/" + prefs.getUserId();
        url += "?access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());
        Map<String,String> params = new HashMap();
        // Only non-empty fields are sent, so each caller fills just the fields it changes and the
        // others stay untouched on the server.
        if(!StringUtils.isNullOrEmpty(bean.getUserName())){
            params.put("userName",bean.getUserName());
        }
        if(!StringUtils.isNullOrEmpty(bean.getTeacherNum())){
            params.put("teacherNum",bean.getTeacherNum());
        }
        if(!StringUtils.isNullOrEmpty(bean.getSex())){
            params.put("sex",bean.getSex());
        }
        if(!StringUtils.isNullOrEmpty(bean.getEmail())){
            params.put("email",bean.getEmail());
        }
        if(!StringUtils.isNullOrEmpty(bean.getPhone())){
            params.put("phone",bean.getPhone());
        }
        // The region ids and school name are sent only together with a non-empty school id. A
        // region change without a school is never posted on its own.
        if(!StringUtils.isNullOrEmpty(bean.getSchoolId())){
            params.put("provinceId",bean.getProvinceId());
            params.put("cityId",bean.getCityId());
            params.put("areaId",bean.getAreaId());
            params.put("schoolId",bean.getSchoolId());
            params.put("schoolName",bean.getSchoolName());
        }
        if(!StringUtils.isNullOrEmpty(bean.getGradeId())){
            params.put("gradeId",bean.getGradeId());
        }
        if(!StringUtils.isNullOrEmpty(bean.getSubject())){
            params.put("subject",bean.getSubject());
        }
        if(!StringUtils.isNullOrEmpty(bean.getSelectedClassroom())){
            params.put("selectedClassroom",bean.getSelectedClassroom());
        }
        // A bean with no non-empty field sends no request, so no progress dialog appears.
        if(params.size() == 0){
            return;
        }
        DialogUtils.showProgressDialog(getContext(),"正在保存……");
        GsonRequest<CheckLoginResp> request = new GsonRequest<CheckLoginResp>(Request.Method.POST, url, CheckLoginResp.class,
                params, new Response.Listener<CheckLoginResp>() {
            @Override
            public void onResponse(CheckLoginResp resp) {
                DialogUtils.dismissProgressDialog();
                if (resp.getCode() == 0) {
                    // The returned user replaces the stored one, and the refresh redraws every
                    // field from it, including any value the server changed.
                    prefs.saveUserFromUpdate(resp.getResult());
                    refreshUserMsg(true);
                } else {
                    if(!StringUtils.isNullOrEmpty(resp.getMessage())){
                        toast(resp.getMessage());
                    }else {
                        // With no server message, the bare code is shown so the failure is still
                        // visible.
                        toast(""+resp.getCode());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                // On a network failure the local views keep any unsaved choices, and the next
                // refresh resets them from prefs.
                toast("网络开小差了，请稍后重试");
            }
        }){
            @Override
            public String getBodyContentType() {
                // The body is JSON; its charset label comes from the request's params encoding.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The params map is sent as a flat JSON object, for example {"sex":"1"}, instead
                // of a form-encoded body.
                return new Gson().toJson(params).getBytes();
            }
        };
        // Requests go on the shared queue, and their callbacks run after this method returns.
        queue.add(request);
    }
}

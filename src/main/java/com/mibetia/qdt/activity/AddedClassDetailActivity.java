/*
 * Lists the members of one classroom, lets the user filter them by typing and opens a chat with a
 * tapped member. The classroom id and toolbar title arrive as intent extras. When an id is
 * present, getClassroomPerson fetches the members over Volley, fills the resultBeanList the
 * adapter displays and records each member in the application-wide user map. A tap runs
 * checkOrRegisterInEM, which asks the server for chat credentials and then either opens
 * EaseChatActivity at once or starts a chat login whose result comes back as an EMLoginEvent. Each
 * network step shows a progress dialog that its response or error handler dismisses.
 */
package com.mibetia.qdt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.AddedClassDetailAdapter;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.CheckEMUserRegisterResp;
import com.mibetia.qdt.protocol.bean.ClassroomUserResp;
import com.mibetia.qdt.protocol.bean.EMUser;
import com.mibetia.qdt.protocol.bean.UserAvatarResp;
import com.mibetia.qdt.protocol.event.EMLoginEvent;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.EMClientUtil;
import com.mibetia.qdt.utils.SoftKeyboardUtil;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CustomToolbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddedClassDetailActivity extends BaseActivity {

    /**
     * Read from the KEY_CLASSROOM_ID extra; when it is null or empty, no request is made and only
     * a toast is shown.
     */
    private String classroomId;

    /**
     * Intent extra keys. KEY_TITLE is also reused as the extra that carries the chat partner's
     * name when EaseChatActivity starts.
     */
    public static final String KEY_CLASSROOM_ID = "KEY_CLASSROOM_ID";
    public static final String KEY_TITLE = "KEY_TITLE";


    private AddedClassDetailAdapter adapter;
    /**
     * The same list instance the adapter was given, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<ClassroomUserResp.ResultBean.UserListBean> resultBeanList = new ArrayList<>();

    /**
     * The member most recently tapped; read by onEMLoginEvent once a chat login finishes.
     */
    private ClassroomUserResp.ResultBean.UserListBean userListBean;

    private EditText query;
    private ImageButton clearSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_added_class_detail);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra(KEY_TITLE);
        toolbar.setTitle(title);

        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        classroomId = getIntent().getStringExtra(KEY_CLASSROOM_ID);

        RecyclerView classStudentRv = findViewById(R.id.rv_class_student);

        adapter = new AddedClassDetailAdapter(AddedClassDetailActivity.this, resultBeanList);
        classStudentRv.setLayoutManager(new LinearLayoutManager(AddedClassDetailActivity.this));
        classStudentRv.setAdapter(adapter);

        adapter.setOnClassItemClickListener(new AddedClassDetailAdapter.OnItemClickListener<ClassroomUserResp.ResultBean.UserListBean>() {

            @Override
            public void onItemClick(int position, ClassroomUserResp.ResultBean.UserListBean data) {
                // The request is only queued here and its response arrives later on the main
                // thread, so userListBean is already set by the time onEMLoginEvent may read it.
                checkOrRegisterInEM(data);
                userListBean = data;
            }
        });

        query = findViewById(R.id.query);
        clearSearch = findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs the filter on every keystroke. Clearing the text passes an empty sequence,
                // which runs the filter once more and hides the clear button.
                adapter.getFilter().filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which re-runs the filter and hides this
                // button.
                query.getText().clear();
                SoftKeyboardUtil.hideSoftKeyboard(AddedClassDetailActivity.this);
            }
        });

        if (StringUtils.isNullOrEmpty(classroomId)) {
            toast("班级Id为空！");
        } else {
            getClassroomPerson();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEMLoginEvent(EMLoginEvent event) {
        // The dialog closed here is the login dialog shown in checkOrRegisterInEM. Code 0 counts
        // as success; any other code only shows a toast.
        DialogUtils.dismissProgressDialog();
        if (event.getCode() == 0) {

            if (userListBean != null) {
                Intent intent = new Intent(AddedClassDetailActivity.this, EaseChatActivity.class);
                intent.putExtra("userId", userListBean.getId());
                intent.putExtra("chatType", 1);
                intent.putExtra(KEY_TITLE, userListBean.getUserName());
                startActivity(intent);
            }

        } else {
            toast("环信登录失败！");
        }
    }

    /**
     * Builds a GET URL carrying the access token, the encoded user name and both the sender and
     * receiver ids; for example, tapping member 42 ends the URL with &receiveUserId=42.
     */
    private void checkOrRegisterInEM(ClassroomUserResp.ResultBean.UserListBean resultBean) {

        String url = prefs.getServerUrl() + "/moocapi/emclient/check/user/register";
        url = url + "?access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());
        url = url + "&sendUserId=" + prefs.getUserId() + "&receiveUserId=" + resultBean.getId();

        DialogUtils.showProgressDialog(AddedClassDetailActivity.this);

        queue.add(new GsonRequest<>(Request.Method.GET, url, CheckEMUserRegisterResp.class,
                new Response.Listener<CheckEMUserRegisterResp>() {
                    @Override
                    public void onResponse(CheckEMUserRegisterResp checkEMUserRegisterResp) {
                        DialogUtils.dismissProgressDialog();
                        if (checkEMUserRegisterResp.getCode() == 0) {
                            List<EMUser> emUserList = checkEMUserRegisterResp.getResult();
                            // The result is used only when it holds exactly two entries, and the
                            // first entry supplies the login id and password. Any other size ends
                            // with the dialog closed and nothing else shown.
                            if (emUserList != null && emUserList.size() == 2) {
                                EMUser emUser = emUserList.get(0);

                                // If the chat client is already logged in, the chat opens right
                                // away with the same extras that onEMLoginEvent uses.
                                if (App.getCtx().isLoginEmClient()) {
                                    Intent intent = new Intent(AddedClassDetailActivity.this, EaseChatActivity.class);
                                    intent.putExtra("userId", resultBean.getId());
                                    intent.putExtra("chatType", 1);
                                    intent.putExtra(KEY_TITLE, resultBean.getUserName());
                                    startActivity(intent);
                                } else {
                                    // Login finishes asynchronously; the dialog shown next stays
                                    // up until onEMLoginEvent receives the EMLoginEvent.
                                    EMClientUtil.loginClient(emUser.getUserId(), emUser.getPassword());
                                    DialogUtils.showProgressDialog(AddedClassDetailActivity.this, "正在登录环信…");
                                }

                            }
                        } else {
                            // A non-zero code shows the server message, or the bare code when that
                            // message is null or empty.
                            if (!StringUtils.isNullOrEmpty(checkEMUserRegisterResp.getMessage())) {
                                toast(checkEMUserRegisterResp.getMessage());
                            } else {
                                toast(checkEMUserRegisterResp.getCode() + "");
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                toast(error.getMessage() + "请稍后再试！");
            }
        }));
    }

    /**
     * Fetches every member of classroomId, with the id in the path and the token and encoded user
     * name in the query string.
     */
    private void getClassroomPerson() {

        String url = prefs.getServerUrl() + "/moocapi/classroom/all/person/" + classroomId;
        url = url + "?access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());

        DialogUtils.showProgressDialog(AddedClassDetailActivity.this);

        queue.add(new GsonRequest<>(Request.Method.GET, url, ClassroomUserResp.class,
                new Response.Listener<ClassroomUserResp>() {
                    @Override
                    public void onResponse(ClassroomUserResp classroomUserResp) {
                        DialogUtils.dismissProgressDialog();
                        if (classroomUserResp.getCode() == 0) {

                            if (classroomUserResp.getResult() != null) {
                                List<ClassroomUserResp.ResultBean.UserListBean> userList = classroomUserResp.getResult().getList();

                                // Refilling the list in place keeps the adapter's reference valid
                                // before notifyDataSetChanged redraws the rows.
                                resultBeanList.clear();
                                resultBeanList.addAll(userList);
                                adapter.notifyDataSetChanged();

                                // Caches each member in the app-wide map keyed by id, so a later
                                // entry with the same id overwrites an earlier one; the member's
                                // user name is stored as the real name.
                                for (ClassroomUserResp.ResultBean.UserListBean resultBean : userList) {
                                    UserAvatarResp.UserBean userBean = new UserAvatarResp.UserBean();
                                    userBean.setHeadIcon(resultBean.getHeadIcon());
                                    userBean.setRealName(resultBean.getUserName());
                                    userBean.setUserId(resultBean.getId());

                                    App.getCtx().getUserBeanMap().put(resultBean.getId(), userBean);
                                }
                            }

                        } else {
                            if (!StringUtils.isNullOrEmpty(classroomUserResp.getMessage())) {
                                toast(classroomUserResp.getMessage());
                            } else {
                                toast(classroomUserResp.getCode() + "");
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            // Failures close the dialog, say so and leave the list as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                toast(error.getMessage() + "请稍后再试！");
            }
        }));
    }

}

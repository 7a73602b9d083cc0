/*
 * Shows the user's joined classes as a searchable list and opens a class detail screen when one is
 * tapped. onCreate sets up the toolbar, a message entry that opens the conversation list, the
 * search box and the RecyclerView, then calls getAddedClassList. getAddedClassList fetches the
 * classes over Volley and refills resultBeanList, the same list object handed to
 * AddedClassAdapter, before notifying the adapter. Typing in the search box passes the text to the
 * adapter's filter, so the adapter must exist before any text change fires.
 */
package com.mibetia.qdt.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.adapter.AddedClassAdapter;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.AddedClassroomListResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.SoftKeyboardUtil;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CustomToolbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 私信页面
 */
public class PrivateLettersActivity extends BaseActivity {

    /**
     * Shared by reference with the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter always sees the current data.
     */
    private List<AddedClassroomListResp.ResultBean> resultBeanList = new ArrayList<>();
    private AddedClassAdapter addedClassAdapter;

    private EditText query;
    private ImageButton clearSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_letters);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("私信");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        RelativeLayout layoutMsg = findViewById(R.id.me_msg_ll);
        ImageView meMsg = findViewById(R.id.me_message);
        TextView msgToast = findViewById(R.id.me_message_toast);
        layoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivateLettersActivity.this, EaseConversationListActivity.class));
            }
        });
        // The message badge is hidden here, and nothing in this class shows it again.
        msgToast.setVisibility(View.GONE);

        RecyclerView rv = findViewById(R.id.private_letters_rv);
        // The search listener reads addedClassAdapter only when the text changes, so setting it up
        // before the adapter is created below works as long as no text arrives in between.
        initSearchView();

        addedClassAdapter = new AddedClassAdapter(this, resultBeanList);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(addedClassAdapter);
        addedClassAdapter.setOnClassItemClickListener(new AddedClassAdapter.OnItemClickListener<AddedClassroomListResp.ResultBean>() {
            @Override
            public void onItemClick(int position, AddedClassroomListResp.ResultBean bean) {
                Intent intent = new Intent(PrivateLettersActivity.this, AddedClassDetailActivity.class);
                // The title is the school, grade and class names joined with no separator, so "A",
                // "B" and "C" give "ABC".
                intent.putExtra("KEY_TITLE", bean.getSchoolName() + bean.getGradeName() + bean.getName());
                intent.putExtra("KEY_CLASSROOM_ID", bean.getClassroomId());
                startActivity(intent);
            }
        });

        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Adds 10 px above and below every item, so two neighbouring items end up 20 px
                // apart.
                outRect.set(0,10,0,10);
            }
        });
        getAddedClassList();
    }

    private void initSearchView(){
        query = findViewById(R.id.query);
        clearSearch = findViewById(R.id.search_clear);

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke. The clear button shows only while the box holds
                // text, and INVISIBLE keeps its space so the layout does not shift.
                addedClassAdapter.getFilter().filter(s);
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
                // Clearing the text triggers onTextChanged with an empty string, which resets the
                // filter and hides this button again.
                query.getText().clear();
                SoftKeyboardUtil.hideSoftKeyboard(PrivateLettersActivity.this);
            }
        });
    }

    /**
     * 获取班级列表
     */
    private void getAddedClassList() {
        String classListUrl = prefs.getServerUrl() + "/moocapi/classroom/my/list";
        // Only the user name is URL-encoded; the access token is appended as stored.
        String url = classListUrl + "?access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());
        // The progress dialog is dismissed in both the success listener and the error listener, so
        // it cannot stay on screen after either outcome.
        DialogUtils.showProgressDialog(this);
        GsonRequest<AddedClassroomListResp> gsonRequest = new GsonRequest<AddedClassroomListResp>(Request.Method.GET, url, AddedClassroomListResp.class,
            new Response.Listener<AddedClassroomListResp>() {
                @Override
                public void onResponse(AddedClassroomListResp response) {
                    DialogUtils.dismissProgressDialog();
                    if (response.getCode() == 0) {
                        if (response.getResult() != null) {
                            // Parses into a temporary list first, so a JSONException part-way
                            // through leaves the list on screen untouched. A code of 0 with a null
                            // result also leaves the list as it was.
                            List<AddedClassroomListResp.ResultBean> addedClassResultBeansList = new ArrayList<>();
                            JSONArray jsonArray;
                            try {
                                // The result is parsed again as a JSON array. Each element is
                                // turned back into text and mapped to a ResultBean by Gson.
                                jsonArray = new JSONArray(response.getResult());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Object dataObj = jsonArray.get(i);
                                    AddedClassroomListResp.ResultBean addedClassResultBean = new Gson().fromJson(dataObj.toString(), AddedClassroomListResp.ResultBean.class);
                                    addedClassResultBeansList.add(addedClassResultBean);
                                }
                                resultBeanList.clear();
                                resultBeanList.addAll(addedClassResultBeansList);
                                addedClassAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                            toast(response.getMessage());
                        } else {
                            // With no server message the bare code is shown, so a code of 3 toasts
                            // "3".
                            toast("" + response.getCode());
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtils.dismissProgressDialog();
                    toast("网络开小差了，请稍后重试");
                }
            });
        queue.add(gsonRequest);
    }
}

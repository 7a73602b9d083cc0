/*
 * Feedback screen. commit trims the text, refuses empty input with a toast, and posts the content
 * with the access token to the feedback URL. A response with code 0 toasts thanks and closes the
 * screen. Another code toasts the server message when there is one, and a network error toasts a
 * retry hint.
 */
package com.mibetia.qdt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.RequestUrl;
import com.mibetia.qdt.protocol.bean.BaseResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.view.CustomToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class CallbackActivity extends BaseActivity {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_callback);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("意见反馈");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        etContent = findViewById(R.id.callback_content_et);
    }

    /**
     * 空内容不提交；提交成功后提示并关闭页面
     */
    public void commit(View view) {
        // Trimming first means text made only of spaces counts as empty.
        String content = etContent.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(content)) {
            toast("请填写反馈内容！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("access_token", prefs.getAccessToken());
        String url = prefs.getServerUrl() + RequestUrl.FEED_BACK;

        // Shown before the request is queued and dismissed by both listeners.
        DialogUtils.showProgressDialog(this);
        GsonRequest<BaseResp> request = new GsonRequest<>(Request.Method.POST, url, BaseResp.class, params,
            new Response.Listener<BaseResp>() {
                @Override
                public void onResponse(BaseResp response) {
                    DialogUtils.dismissProgressDialog();
                    // On code 0 the screen finishes right after the toast.
                    if (response.getCode() == 0) {
                        toast("提交成功，感谢您的反馈！");
                        finish();
                    } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                        toast(response.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtils.dismissProgressDialog();
                    toast("网络开小差了，请稍后重试");
                }
            });
        queue.add(request);
    }
}

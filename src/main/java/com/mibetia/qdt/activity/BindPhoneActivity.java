/*
 * Screen for binding a phone number to the account: the user enters a number, asks for a code,
 * then submits both. sendVerCode and commit both check the number with StringUtils.isMobile first.
 * commit also needs a non-empty code, then posts the number and the access token to the bind URL,
 * which ends in the code. On success it saves the number in prefs before showing a closing dialog.
 * Failed checks and server errors appear through showTip; network errors appear as a toast.
 */
package com.mibetia.qdt.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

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
import com.mibetia.qdt.utils.TimeCountHelper;
import com.mibetia.qdt.utils.VerCodeUtil;
import com.mibetia.qdt.view.CustomToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号（主页提示和“我的”页未绑定时进入，无参数）
 */
public class BindPhoneActivity extends BaseActivity {

    private EditText etPhone, etVerCode;
    private Button btnCode;
    /**
     * Two minutes in milliseconds, 120000, counted down in 1000 ms ticks.
     */
    private static final int REGISTER_TIME = 1000 * 60 * 2;//设置倒计时的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_phone);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("绑定手机号");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        etPhone = findViewById(R.id.bind_phone_et);
        etVerCode = findViewById(R.id.bind_phone_code_et);
        btnCode = findViewById(R.id.bind_phone_code_btn);
    }

    /**
     * 发送绑定手机验证码（类型 2），成功后按钮倒计时 120 秒
     */
    public void sendVerCode(View view) {
        // Trimmed so stray spaces around the number do not fail isMobile.
        String phone = etPhone.getText().toString().trim();
        if (!StringUtils.isMobile(phone)) {
            showTip("请检查手机号填写是否正确!");
            return;
        }
        VerCodeUtil.sendPhoneVerCode(this, phone, 2, new VerCodeUtil.OnSendSuccessListener() {
            @Override
            public void onSuccess() {
                // Moves the cursor to the code field once the server has accepted the send.
                etVerCode.requestFocus();
                // 倒计时按钮
                new TimeCountHelper(REGISTER_TIME, 1000, new TimeCountHelper.OnTimeCountHelperListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Set on every tick so the button stays unclickable for the whole
                        // countdown.
                        btnCode.setClickable(false);
                        // Whole seconds left, by integer division: with 65400 ms remaining the
                        // button reads 65 秒.
                        btnCode.setText(String.format("%s 秒", millisUntilFinished / 1000));
                        // 未完成倒计时按钮颜色
                        btnCode.setBackgroundResource(R.drawable.uenable_gray);
                    }

                    @Override
                    public void onFinish() {
                        // Restores the label and clickability so another code can be requested.
                        btnCode.setText("获取验证码");
                        btnCode.setClickable(true);
                        // 完成倒计时按钮颜色
                        btnCode.setBackgroundResource(R.drawable.login_blue);
                    }
                }).start();
            }
        });
    }

    /**
     * 提交手机号和验证码；成功后本地记下手机号并标记已绑定，主页不再提示
     */
    public void commit(View view) {
        // Final because the response listener below reads it when saving to prefs.
        final String phone = etPhone.getText().toString().trim();
        String code = etVerCode.getText().toString().trim();
        // The checks run in order and only the first failure is shown.
        if (!StringUtils.isMobile(phone)) {
            showTip("请检查手机号填写是否正确!");
            return;
        }
        if (StringUtils.isNullOrEmpty(code)) {
            showTip("请填写收到的验证码!");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("access_token", prefs.getAccessToken());
        // The code is appended to the URL itself; phone and token travel as POST parameters.
        String url = prefs.getServerUrl() + RequestUrl.BIND_PHONE + code;

        // Dismissed in both the response and the error listener.
        DialogUtils.showProgressDialog(this);
        GsonRequest<BaseResp> request = new GsonRequest<>(Request.Method.POST, url, BaseResp.class, params,
            new Response.Listener<BaseResp>() {
                @Override
                public void onResponse(BaseResp response) {
                    DialogUtils.dismissProgressDialog();
                    // Code 0 means success; any other code falls through to the message branch.
                    if (response.getCode() == 0) {
                        prefs.setPhone(phone);
                        prefs.setValidPhone(true);
                        // Passes icon 0 here, unlike the warning icon that showTip passes.
                        AlertDialog dialog = DialogUtils.createAlertDialog(BindPhoneActivity.this, "提示", "手机号绑定成功！", 0);
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "点击关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The screen closes only when the user taps the button, and the
                                // bound number is already saved by then.
                                finish();
                            }
                        });
                        dialog.show();
                    } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {// 提示错误消息
                        showTip(response.getMessage());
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

    /**
     * A warning dialog whose single OK button only dismisses it and leaves the form as it was.
     */
    private void showTip(String msg) {
        AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", msg, R.drawable.ic_warning);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

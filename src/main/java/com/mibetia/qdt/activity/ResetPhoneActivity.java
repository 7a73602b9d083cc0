/*
 * Changes the phone number bound to the current account. sendVerCode asks VerCodeUtil to send a
 * code to the new number and, on success, runs a two-minute countdown that disables the code
 * button until it ends; onDestroy cancels that countdown. commit checks the password, new number
 * and code in that order. It then POSTs them with the stored user id as a JSON body and, on code
 * 0, saves the new number to prefs.
 */
package com.mibetia.qdt.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.ResetBindPhoneResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.utils.TimeCountHelper;
import com.mibetia.qdt.utils.VerCodeUtil;
import com.mibetia.qdt.view.CustomToolbar;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置绑定手机
 */
public class ResetPhoneActivity extends BaseActivity {

    /**
     * etAccount holds the new phone number; both commit and sendVerCode read it.
     */
    private EditText etPassword, etAccount, etVerCode;
    private Button btnCode;
    /**
     * 1000 * 60 * 2 = 120000 ms, which is two minutes.
     */
    private static final int REGISTER_TIME = 1000 * 60 * 2;//设置倒计时的时间
    /**
     * Null until the first code is sent successfully. Each later success replaces it with a new
     * countdown.
     */
    private TimeCountHelper timeCountHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_bind_phone);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("更换手机号");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        etPassword = findViewById(R.id.reset_bind_pwd_et);
        etAccount = findViewById(R.id.reset_bind_new_phone_et);
        etVerCode = findViewById(R.id.reset_bind_code_et);
        btnCode = findViewById(R.id.reset_bind_refresh_et);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止倒计时
        if (timeCountHelper != null) {
            // Without this, the timer could keep calling onTick and touching the button after the
            // activity is gone.
            timeCountHelper.cancel();
        }
    }

    /**
     * Sends a verification code to the number typed in etAccount; the View argument is not read.
     * An empty number (after trimming) only shows a warning dialog and sends nothing.
     */
    public void sendVerCode(View view) {
        final String account = etAccount.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(account)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请检查是否填写新手机号！", R.drawable.ic_warning);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // The countdown starts only after the send reports success, so a failed send leaves
            // the button clickable.
            VerCodeUtil.sendPhoneVerCode(this, account, 4, new VerCodeUtil.OnSendSuccessListener() {
                @Override
                public void onSuccess() {
                    etVerCode.requestFocus();
                    // 倒计时按钮
                    timeCountHelper = new TimeCountHelper(REGISTER_TIME, 1000, new TimeCountHelper.OnTimeCountHelperListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setClickable(false);
                            // Shows whole seconds left by integer division, so 119500 ms shows
                            // "119 秒". The button is kept unclickable on each tick.
                            btnCode.setText(String.format("%s 秒", millisUntilFinished / 1000));
                            // 未完成倒计时按钮颜色
                            btnCode.setBackgroundResource(R.drawable.uenable_gray);
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setText("获取验证码");
                            // Re-enables the button so that a new code can be requested.
                            btnCode.setClickable(true);
                            // 完成倒计时按钮颜色
                            btnCode.setBackgroundResource(R.drawable.login_blue);
                        }
                    });
                    timeCountHelper.start();
                }
            });
        }
    }

    /**
     * Validates the three fields in order and stops at the first empty one with a warning dialog,
     * then submits the change. The View argument is not read.
     */
    public void commit(View view) {
        final String password = etPassword.getText().toString().trim();
        final String account = etAccount.getText().toString().trim();
        String code = etVerCode.getText().toString().trim();

        if (StringUtils.isNullOrEmpty(password)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请填写当前登录账号的密码，如果忘记密码请到登录页点击“忘记密码？”去找回密码！", R.drawable.ic_warning);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }

        if (StringUtils.isNullOrEmpty(account)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请检查是否填写手机号！", R.drawable.ic_warning);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }

        if (StringUtils.isNullOrEmpty(code)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请填写收到的验证码!", R.drawable.ic_warning);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        // userId comes from prefs, not from the form. The map is final because getBody reads it
        // when Volley sends the request.
        final Map<String, Object> params = new HashMap<>();
        params.put("userId", prefs.getUserId());
        params.put("password", password);
        params.put("newPhoneEmail", account);
        params.put("code", code);
        String resetUrl = prefs.getServerUrl() + "/moocapi/user/reset/phoneOrEmail";
        // The token travels in the query string, while the form fields go in the JSON body built
        // by getBody.
        String url = resetUrl + "?access_token=" + prefs.getAccessToken();

        GsonRequest<ResetBindPhoneResp> gsonRequest = new GsonRequest<ResetBindPhoneResp>(Request.Method.POST, url, ResetBindPhoneResp.class,
            new Response.Listener<ResetBindPhoneResp>() {
                @Override
                public void onResponse(ResetBindPhoneResp response) {
                    if (response.getCode() == 0) {
                        // The new number is saved locally as soon as the server returns code 0,
                        // whether or not a success dialog is shown.
                        prefs.setPhone(account);
                        // 提示成功
                        if (!StringUtils.isNullOrEmpty(response.getResult().getSuccess())) {
                            // The success dialog appears only when the result carries a non-empty
                            // success message. Closing it finishes the activity.
                            AlertDialog dialog = DialogUtils
                                .createAlertDialog(ResetPhoneActivity.this, "提示", response.getResult().getSuccess(), 0);
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "点击关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // A failure with an empty message shows nothing at all.
                        if (!StringUtils.isNullOrEmpty(response.getMessage())) {// 提示错误消息
                            AlertDialog dialog = DialogUtils
                                .createAlertDialog(ResetPhoneActivity.this, "提示", response.getMessage(), R.drawable.ic_warning);
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    toast("网络开小差了，请稍后重试");
                }
            }) {
            @Override
            public String getBodyContentType() {
                // Declares a JSON body. getParamsEncoding is Volley's request encoding, UTF-8 by
                // default.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = new Gson().toJson(params);
                // getBytes() with no argument uses the platform default charset.
                return requestBody.getBytes();
            }
        };

        queue.add(gsonRequest);
    }

}

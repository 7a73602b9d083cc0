/*
 * Sets a new password for an account after verification, using a key and an account passed in by
 * the launching Intent. resetCommit checks that both password fields are filled, at least six
 * characters long and equal. resetPwdByKey then POSTs the key, account and password as a JSON
 * body. On code 0 a dialog sends the user to LoginActivity and closes this screen; other codes
 * show the server message if there is one.
 */
package com.mibetia.qdt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.BaseResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码
 */
public class ResetPwdActivity extends BaseActivity {

    private EditText etOne, etTwo;
    /**
     * Extra keys for the verification key and the phone or email account. Both are read once in
     * onCreate and stored without checks.
     */
    public static final String KEY_DATA = "KEY_DATA";
    public static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    private String key;
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        key = getIntent().getStringExtra(KEY_DATA);
        account = getIntent().getStringExtra(KEY_ACCOUNT);

        setContentView(R.layout.activity_reset_pwd_phone);

        etOne = findViewById(R.id.reset_pwd_one);
        etTwo = findViewById(R.id.reset_pwd_two);
    }

    @Override
    protected int getStatusBarColor() {
        // Overrides the inherited status bar color hook with the blue background color.
        return R.color.bg_blue;
    }

    /**
     * Checks run in order: both fields filled, both at least 6 characters after trimming, then
     * equal. For example, "abc12" fails the length check, and "abc123" against "abc124" fails the
     * match. The View argument is not read.
     */
    public void resetCommit(View view) {
        String pwdOne = etOne.getText().toString().trim();
        String pwdTwo = etTwo.getText().toString().trim();
        if (!StringUtils.isNullOrEmpty(pwdOne) && !StringUtils.isNullOrEmpty(pwdTwo)) {
            if (pwdOne.length() >= 6 && pwdTwo.length() >= 6) {
                if (pwdOne.equals(pwdTwo)) {
                    resetPwdByKey(key, account, pwdOne);
                } else {
                    toast("两次输入的密码不一致！");
                }
            } else {
                toast("密码长度不能少于6位！");
            }
        } else {
            toast("请填写您要设置的密码！");
        }
    }

    /**
     * 根据验证key重置密码
     */
    private void resetPwdByKey(String key, String phoneEmail, String password) {
        // No access token is added. The server receives only these three fields, in the JSON body.
        final Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("phoneEmail", phoneEmail);
        params.put("password", password);
        String url = prefs.getServerUrl() + "/moocapi/user/reset/password";
        GsonRequest<BaseResp> gsonRequest = new GsonRequest<BaseResp>(Request.Method.POST, url, BaseResp.class,
            new Response.Listener<BaseResp>() {
                @Override
                public void onResponse(BaseResp response) {
                    if (response.getCode() == 0) {// 重置成功
                        // 点击登录
                        AlertDialog dialog = DialogUtils.createAlertDialog(ResetPwdActivity.this, "提示", "恭喜你密码修改成功，点击确定去登录", 0);
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Opens the login screen first and then finishes, so this screen
                                // is removed from the back stack.
                                startActivity(new Intent(ResetPwdActivity.this, LoginActivity.class));
                                finish();
                            }
                        });
                        dialog.show();
                    } else {
                        // A failure without a message shows nothing.
                        if (!StringUtils.isNullOrEmpty(response.getMessage())) {// 提示错误消息
                            AlertDialog dialog = DialogUtils.createAlertDialog(ResetPwdActivity.this, "提示", response.getMessage(), R.drawable.ic_warning);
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
                // Declares a JSON body in Volley's params encoding, UTF-8 by default.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = new Gson().toJson(params);
                return requestBody.getBytes();
            }
        };
        queue.add(gsonRequest);
    }
}

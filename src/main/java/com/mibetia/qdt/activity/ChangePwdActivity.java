/*
 * Password change screen. commit checks the three fields and only then calls updatePwd, which
 * posts the old and new password with the access token. Success shows a dialog whose OK button
 * closes the screen. A server error with a message shows a warning dialog and leaves the form open
 * for correction. A network error shows a toast.
 */
package com.mibetia.qdt.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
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
import com.mibetia.qdt.view.CustomToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码：原密码、新密码、确认新密码
 */
public class ChangePwdActivity extends BaseActivity {

    /**
     * Old password, new password and its repeat, in the order of their view ids.
     */
    private EditText etOld, etOne, etTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pwd);

        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("修改密码");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        etOld = findViewById(R.id.change_pwd_old_et);
        etOne = findViewById(R.id.change_pwd_new_et);
        etTwo = findViewById(R.id.change_pwd_repeat_et);
    }

    /**
     * 与重置密码相同的检查：非空、不少于6位、两次一致；只提示第一个不通过的
     */
    public void commit(View view) {
        // All three are trimmed, so leading and trailing spaces are never part of a password.
        String oldPwd = etOld.getText().toString().trim();
        String pwdOne = etOne.getText().toString().trim();
        String pwdTwo = etTwo.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(oldPwd)) {
            toast("请填写原密码！");
        } else if (StringUtils.isNullOrEmpty(pwdOne) || StringUtils.isNullOrEmpty(pwdTwo)) {
            toast("请填写您要设置的密码！");
        } else if (pwdOne.length() < 6 || pwdTwo.length() < 6) {
            toast("密码长度不能少于6位！");
        } else if (!pwdOne.equals(pwdTwo)) {
            toast("两次输入的密码不一致！");
        } else {
            // Only the first new password is sent, since both are equal at this point.
            updatePwd(oldPwd, pwdOne);
        }
    }

    private void updatePwd(String oldPwd, String newPwd) {
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPwd);
        params.put("newPassword", newPwd);
        params.put("access_token", prefs.getAccessToken());
        String url = prefs.getServerUrl() + RequestUrl.UPDATE_PWD;

        // Both listeners dismiss this dialog before showing anything else.
        DialogUtils.showProgressDialog(this);
        GsonRequest<BaseResp> request = new GsonRequest<>(Request.Method.POST, url, BaseResp.class, params,
            new Response.Listener<BaseResp>() {
                @Override
                public void onResponse(BaseResp response) {
                    DialogUtils.dismissProgressDialog();
                    if (response.getCode() == 0) {// 修改成功，下次登录使用新密码
                        AlertDialog dialog = DialogUtils.createAlertDialog(ChangePwdActivity.this, "提示", "密码修改成功，下次请使用新密码登录", 0);
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Finishing only from the OK button lets the user read the result
                                // first.
                                finish();
                            }
                        });
                        dialog.show();
                    } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {// 提示错误消息
                        AlertDialog dialog = DialogUtils.createAlertDialog(ChangePwdActivity.this, "提示", response.getMessage(), R.drawable.ic_warning);
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only dismisses, so the fields keep their text for another try.
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtils.dismissProgressDialog();
                    // A network failure carries no server message, so only this generic toast is
                    // shown.
                    toast("网络开小差了，请稍后重试");
                }
            });
        queue.add(request);
    }
}

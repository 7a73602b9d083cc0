/*
 * Runs a two-step password recovery screen. On the first press of the find button, the typed
 * phone, email or user name goes to the account-validation endpoint, which returns a type and the
 * bound phone or email; these are stored in findType and bindAccount. The user then calls
 * sendVerCode to get a code at that address. A second press checks the code and opens
 * ResetPwdActivity with the key the server returns. Any edit to the account field clears findType
 * and bindAccount, so the next press validates again, and a tap counter behind changeUrl opens a
 * dialog that rewrites the server addresses in prefs, from which every request here builds its
 * URL.
 */
package com.mibetia.qdt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.BaseResp;
import com.mibetia.qdt.protocol.bean.ValidAccountAndCodeResp;
import com.mibetia.qdt.protocol.bean.ValidAccountResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.utils.TimeCountHelper;
import com.mibetia.qdt.utils.VerCodeUtil;
import com.mibetia.qdt.view.CustomToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过手机或邮箱找回密码
 */
public class FindPwdActivity extends BaseActivity {

    private EditText etAccount;
    private EditText etVerCode;
    private LinearLayout llVerCode;
    private Button btnCode;
    /**
     * Tip under the code button; setVerCodeViewBySendType fills it to say where the code will be
     * sent.
     */
    private TextView tvTips;
    /**
     * Counts calls to changeUrl; the address dialog opens once it reaches five, and each dialog
     * button and the dialog's dismissal set it back to zero.
     */
    private int times = 0;

    /**
     * Type codes shared by the local guess in checkIsEmailOrPhoneOrAccount and the type field of
     * the server's validation result, which is compared against these same values.
     */
    private static final int FIND_TYPE_PHONE = 1;
    private static final int FIND_TYPE_EMAIL = 2;
    private static final int FIND_TYPE_ACC = 3;

    /**
     * Zero means the current account text has not been validated, so find() validates instead of
     * checking a code; otherwise it holds the server's type, which picks email or SMS in
     * sendVerCode and the petype path segment in validAccountAndCode.
     */
    private int findType = 0;
    /**
     * Length of the resend countdown in milliseconds: 120 seconds at one-second ticks.
     */
    private static final int REGISTER_TIME = 120000;
    /**
     * Phone or email the server reports as bound to the typed account; codes are sent to and
     * checked against this address, not the raw input, and sendVerCode does nothing while it is
     * empty.
     */
    private String bindAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_phone);
        initView();
    }

    private void initView() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("忘记密码");
        // The left toolbar action just closes the screen.
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });

        etAccount = findViewById(R.id.find_account_et);
        etVerCode = findViewById(R.id.find_vercode_et);
        llVerCode = findViewById(R.id.find_vercode_ll);
        btnCode = findViewById(R.id.find_refresh_btn);
        tvTips = findViewById(R.id.find_vercode_tips);

        // Every change to the account text hides the code section and clears the validation state,
        // so the next find() press validates the new text before any code is checked.
        etAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                llVerCode.setVisibility(View.GONE);
                findType = 0;
                bindAccount = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void find(View view) {

        // Both fields are read and trimmed up front; verCode is only used in the second step.
        final String account = etAccount.getText().toString().trim();
        final String verCode = etVerCode.getText().toString().trim();

        // First step: no validated account yet, so ask the server what the input belongs to.
        if (findType == 0) {
            // Empty input stops here with a dialog and sends no request.
            if (StringUtils.isNullOrEmpty(account)) {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示",
                        "请输入手机号、邮箱或用户名", R.drawable.ic_warning);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                return;
            }
            String url = prefs.getServerUrl() + "/moocapi/user/valid/account";
            url = url + "?accountPhoneEmail=" + Uri.encode(account);
            GsonRequest<ValidAccountResp> gsonRequest = new GsonRequest<>(Request.Method.GET, url,
                    ValidAccountResp.class, new Response.Listener<ValidAccountResp>() {
                @Override
                public void onResponse(ValidAccountResp accResp) {
                    // Code 0 is success; any other code shows the server's message in a dialog, or
                    // nothing at all when the message is empty.
                    if (accResp.getCode() == 0) {
                        ValidAccountResp.ResultBean resultBean = accResp.getResult();
                        if (resultBean != null) {
                            // The server's type is stored even when it disagrees with the local
                            // guess below, which moves the next press to code checking; a returned
                            // type of 0 leaves the screen in the validation step.
                            findType = resultBean.getType();
                            // The local guess from the input's shape decides how the code section
                            // is shown, while the server's result decides the address.
                            switch (checkIsEmailOrPhoneOrAccount(account)) {
                                case FIND_TYPE_PHONE:
                                    // When the input looks like a phone but the server reports
                                    // another type, the section stays hidden here; the next find()
                                    // press makes it visible and asks for a code.
                                    if (resultBean.getType() == FIND_TYPE_PHONE) {
                                        setVerCodeViewBySendType(FIND_TYPE_PHONE, 0, null);
                                    }
                                    // In this branch bindAccount takes the phone field whatever
                                    // type the server reported.
                                    bindAccount = resultBean.getPhone();
                                    break;
                                case FIND_TYPE_EMAIL:
                                    if (resultBean.getType() == FIND_TYPE_EMAIL) {
                                        setVerCodeViewBySendType(FIND_TYPE_EMAIL, 0, null);
                                    }
                                    bindAccount = resultBean.getEmail();
                                    break;

                                // For a user name the bound address follows the server's type; for
                                // any type other than phone or email, bindAccount is left as it
                                // was.
                                case FIND_TYPE_ACC:
                                    if (resultBean.getType() == FIND_TYPE_PHONE) {
                                        bindAccount = resultBean.getPhone();
                                    } else if (resultBean.getType() == FIND_TYPE_EMAIL) {
                                        bindAccount = resultBean.getEmail();
                                    }
                                    // Passes the server type and the address so the tip can name
                                    // where the code will go.
                                    setVerCodeViewBySendType(FIND_TYPE_ACC, resultBean.getType(), bindAccount);
                                    break;
                            }
                        }
                    } else {
                        if (!StringUtils.isNullOrEmpty(accResp.getMessage())) {
                            AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this,
                                    "提示",
                                    accResp.getMessage(),
                                    R.drawable.ic_warning);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Request failures only show a toast; findType stays 0, so pressing again
                    // retries validation.
                    toast("网络好像出问题了...");
                }
            });
            // Volley delivers the response later on the main thread; find() returns at once and
            // the second step starts only on a later press.
            queue.add(gsonRequest);
        } else {
            // Second step: the section is forced visible because the validation response may have
            // left it hidden.
            if (llVerCode.getVisibility() != View.VISIBLE) {
                llVerCode.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isNullOrEmpty(verCode)) {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请填写收到的验证码!", R.drawable.ic_warning);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                return;
            }
            // Checks the code against the bound address, not the raw input, with findType as the
            // send type.
            validAccountAndCode(bindAccount, verCode, findType);
        }
    }

    private void validAccountAndCode(final String bindAccount, String verCode, int sendType) {
        // Code and send type go into the path, e.g. code 1234 with type 1 gives
        // /valid/code/1234/ctype/3/pe/petype/1, followed by ?phoneOrEmail= and the encoded
        // address.
        String url = prefs.getServerUrl() + "/moocapi/user/valid/code/" + Uri.encode(verCode) + "/ctype/3/pe/petype/" + sendType;
        url = url + "?phoneOrEmail=" + Uri.encode(bindAccount);

        GsonRequest<ValidAccountAndCodeResp> gsonRequest = new GsonRequest<>(Request.Method.GET, url,
                ValidAccountAndCodeResp.class, new Response.Listener<ValidAccountAndCodeResp>() {
            @Override
            public void onResponse(ValidAccountAndCodeResp resp) {
                // On success the returned key and bound address go to ResetPwdActivity under
                // KEY_DATA and KEY_ACCOUNT; a success without a result does nothing.
                if (resp.getCode() == 0) {
                    ValidAccountAndCodeResp.ResultBean result = resp.getResult();
                    if (result != null) {
                        String key = result.getKey(); //获取key
                        Intent intent = new Intent(FindPwdActivity.this, ResetPwdActivity.class);
                        intent.putExtra("KEY_DATA", key);
                        intent.putExtra("KEY_ACCOUNT", bindAccount);
                        // This screen is not finished, so backing out of the reset screen returns
                        // here.
                        startActivity(intent);
                    }
                } else {
                    if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                        AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this,
                                "提示",
                                resp.getMessage(),
                                R.drawable.ic_warning);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toast("网络好像出问题了...");
            }
        });
        queue.add(gsonRequest);
    }

    /**
     * sendType is the local guess; accountType and account matter only for FIND_TYPE_ACC, where
     * the tip names the bound address. The code section is made visible first in every case.
     */
    private void setVerCodeViewBySendType(int sendType, int accountType, String account) {
        llVerCode.setVisibility(View.VISIBLE);
        switch (sendType) {
            case FIND_TYPE_PHONE:
                btnCode.setText("发送短信验证码");
                tvTips.setText("短信可能稍有延误，请耐心等待");
                break;
            case FIND_TYPE_EMAIL:
                btnCode.setText("发送邮箱验证码");
                tvTips.setText("邮箱可能稍有延误，请耐心等待");
                break;
            case FIND_TYPE_ACC:
                // For a user name with any other server type, the section is shown but the button
                // and tip keep their current text.
                if (accountType == FIND_TYPE_EMAIL) {
                    btnCode.setText("发送邮箱验证码");
                    tvTips.setText(String.format("您好，已成功检测到当前用户名绑定的邮箱为\"%s\"点击发送邮箱验证码获取验证码", account));
                } else if (accountType == FIND_TYPE_PHONE) {
                    btnCode.setText("发送短信验证码");
                    tvTips.setText("短信可能稍有延误，请耐心等待");
                    tvTips.setText(String.format("您好，已成功检测到当前用户名绑定的手机号为\"%s\"点击发送短信验证码获取验证码", account));
                    // The blue tip color is set only in this branch.
                    tvTips.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                }
                break;
        }
    }

    /**
     * 根据邮箱找回密码
     *
     * @param email
     * @param userName
     * @param valiCode
     */
    private void findPwdByEmail(final String email, String userName, String valiCode) {
        // The progress dialog is shown before queuing and dismissed in both the success and the
        // error listener, so it closes whichever way the request ends.
        DialogUtils.showProgressDialog(FindPwdActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("email", email);
        params.put("valiCode", valiCode);
        // Sent as form parameters of a POST, together with the stored access token.
        params.put("access_token", prefs.getAccessToken());

        String url = prefs.getServerUrl() + "/moocapi/user/passwordBackEmail";

        GsonRequest<BaseResp> gsonRequest = new GsonRequest<>(Request.Method.POST, url, BaseResp.class, params,
                new Response.Listener<BaseResp>() {

                    @Override
                    public void onResponse(BaseResp result) {
                        DialogUtils.dismissProgressDialog();

                        if (result.getCode() == 0) {
                            // Code 0 means success; any other code shows the server's message as a
                            // toast, or nothing when it is empty.
                            toast("密码已发送至邮箱!");
                        } else {
                            if (!StringUtils.isNullOrEmpty(result.getMessage())) {
                                toast(result.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                // Network failure closes the progress dialog and only shows a toast.
                toast("网络好像出问题了...");
            }
        });
        queue.add(gsonRequest);
    }

    /**
     * Sends a verification code to the address found by validation, not to the typed text.
     */
    public void sendVerCode(View view) {
        final String account = etAccount.getText().toString().trim();

        if (StringUtils.isNullOrEmpty(account)) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, "提示", "请检查是否填写手机号或邮箱或用户名！", R.drawable.ic_warning);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return;
        }
        // Without a bound address, meaning no successful validation since the last edit, the press
        // quietly does nothing.
        if (StringUtils.isNullOrEmpty(bindAccount)) {
            return;
        }
        // The server's type chooses email or SMS, and other types send nothing; the 3 passed to
        // VerCodeUtil is the same value as the ctype path segment in validAccountAndCode.
        if (findType == FIND_TYPE_EMAIL) {
            VerCodeUtil.sendEmailVerCode(this, bindAccount, 3, new VerCodeUtil.OnSendSuccessListener() {
                @Override
                public void onSuccess() {
                    // Only the email path moves focus to the code field.
                    etVerCode.requestFocus();
                    // The countdown starts only after the send succeeds: the button is disabled
                    // and shows whole seconds left, e.g. 119500 ms left shows "119 秒" by long
                    // division, and it is re-enabled after 120 seconds.
                    new TimeCountHelper(REGISTER_TIME, 1000, new TimeCountHelper.OnTimeCountHelperListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setClickable(false);
                            btnCode.setBackgroundResource(R.drawable.uenable_gray);
                            btnCode.setText(String.format("%s 秒",  millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setText("获取验证码");
                            btnCode.setClickable(true);
                            btnCode.setBackgroundResource(R.drawable.login_blue);
                        }
                    }).start();
                }
            });
        } else if (findType == FIND_TYPE_PHONE) {
            VerCodeUtil.sendPhoneVerCode(this, bindAccount, 3, new VerCodeUtil.OnSendSuccessListener() {
                @Override
                public void onSuccess() {
                    // Same countdown as the email path, without moving focus.
                    new TimeCountHelper(REGISTER_TIME, 1000, new TimeCountHelper.OnTimeCountHelperListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setClickable(false);
                            btnCode.setText(String.format("%s 秒",  millisUntilFinished / 1000));
                            btnCode.setBackgroundResource(R.drawable.uenable_gray);
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setText("获取验证码");
                            btnCode.setClickable(true);
                            btnCode.setBackgroundResource(R.drawable.login_blue);
                        }
                    }).start();
                }

            });
        }
    }

    /**
     * 检查是手机号或邮箱或用户名
     *
     * @return 1-手机号 2-邮箱 3-用户名
     */
    public int checkIsEmailOrPhoneOrAccount(String account) {
        // A phone is exactly 11 characters starting with 1 and accepted by StringUtils.isInteger,
        // e.g. 13800000000 gives 1; 12345 fails the length test and goes on to the email check,
        // and input that is neither phone nor email counts as a user name, 3.
        if (account.startsWith("1") && account.length() == 11 && StringUtils.isInteger(account)) {
            return FIND_TYPE_PHONE;
        } else if (StringUtils.isEmail(account))  {
            return FIND_TYPE_EMAIL;
        } else {
            return FIND_TYPE_ACC;
        }
    }

    /**
     * Each call bumps the counter; calls one to four do nothing, and from the fifth on each call
     * builds a fresh dialog.
     */
    public void changeUrl(final View view) {
        times++;
        if (times >= 5) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle("默认地址修改");

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            TextView labelServerUrl = new TextView(this);
            labelServerUrl.setText("接口请求地址");

            final EditText editTextMoocUrl = new EditText(this);
            editTextMoocUrl.setSingleLine();
            // Each field starts with the value now stored in prefs.
            editTextMoocUrl.setText(prefs.getServerUrl());

            linearLayout.addView(labelServerUrl);
            linearLayout.addView(editTextMoocUrl);


            TextView labelBaseWebUrl = new TextView(this);
            labelBaseWebUrl.setText("网页路由地址");

            final EditText editTextBWUrl = new EditText(this);
            editTextBWUrl.setText(prefs.getBaseWebUrl());
            editTextBWUrl.setSingleLine();

            linearLayout.addView(labelBaseWebUrl);
            linearLayout.addView(editTextBWUrl);

            TextView labelOauth2Url = new TextView(this);
            labelOauth2Url.setText("oauth2地址");

            final EditText editTextO2Url = new EditText(this);
            editTextO2Url.setText(prefs.getDefaultOauth2Url());
            editTextO2Url.setSingleLine();

            linearLayout.addView(labelOauth2Url);
            linearLayout.addView(editTextO2Url);

            TextView labelZsyUrl = new TextView(this);
            labelZsyUrl.setText("自适应webview地址");

            final EditText editTextZSYUrl = new EditText(this);
            editTextZSYUrl.setText(prefs.getWebZsyUrl());
            editTextZSYUrl.setSingleLine();

            linearLayout.addView(labelZsyUrl);
            linearLayout.addView(editTextZSYUrl);

            TextView labelCourseUrl = new TextView(this);
            labelCourseUrl.setText("一堂课地址");

            final EditText editTextCUrl = new EditText(this);
            editTextCUrl.setText(prefs.getCourseUrl());
            editTextCUrl.setSingleLine();

            linearLayout.addView(labelCourseUrl);
            linearLayout.addView(editTextCUrl);
            dialog.setView(linearLayout);

            // The positive and negative buttons each overwrite all five addresses with a fixed set
            // and ignore the edited fields.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "生產", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.setServerUrl("https://www.server.example");
                    prefs.setBaseWebUrl("https://h5.server.example");
                    prefs.setWebZsyUrl("https://zsy.server.example");
                    prefs.setDefaultOauth2Url("https://203.0.113.10:9090");
                    prefs.setCourseUrl("https://203.0.113.20:8088");
                    times = 0;
                }
            });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "測試", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.setServerUrl("http://192.168.11.11");
                    prefs.setBaseWebUrl("http://192.168.12.1:8088");
                    prefs.setWebZsyUrl("http://192.168.11.12");
                    prefs.setDefaultOauth2Url("http://192.168.11.9:9090");
                    prefs.setCourseUrl("http://192.168.11.12:8088");
                    times = 0;
                }
            });

            // The neutral button saves the edited fields, skipping any left empty so that pref
            // keeps its value.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    times = 0;

                    String moocUrl = editTextMoocUrl.getText().toString();
                    if (!StringUtils.isNullOrEmpty(moocUrl)) {
                        prefs.setServerUrl(moocUrl);
                    }

                    String bwUrl = editTextBWUrl.getText().toString();
                    if (!StringUtils.isNullOrEmpty(bwUrl)) {
                        prefs.setBaseWebUrl(bwUrl);
                    }

                    String zsyUrl = editTextZSYUrl.getText().toString();
                    if (!StringUtils.isNullOrEmpty(zsyUrl)) {
                        prefs.setWebZsyUrl(zsyUrl);
                    }

                    String o2Url = editTextO2Url.getText().toString();
                    if (!StringUtils.isNullOrEmpty(o2Url)) {
                        prefs.setDefaultOauth2Url(o2Url);
                    }

                    String courseUrl = editTextCUrl.getText().toString();
                    if (!StringUtils.isNullOrEmpty(courseUrl)) {
                        prefs.setCourseUrl(courseUrl);
                    }
                }
            });

            // Runs after any button or cancel closes the dialog; it hides the keyboard using the
            // window token of the tapped view and resets the counter.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    times = 0;
                }
            });
            dialog.show();
        }
    }
}

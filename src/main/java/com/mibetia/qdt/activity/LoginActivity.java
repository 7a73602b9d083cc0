/*
 * Runs the teacher login screen. When a cached user name and both cached tokens exist it goes
 * straight to MainActivity; otherwise it offers an account/password form and a
 * phone/verification-code form. Both forms end by sending two requests at once with the same
 * credentials: an OAuth2 password-grant token request and a server check-login request. The two
 * callbacks share isTokenSuccess and isLoginInfoSuccess, and whichever finishes second opens
 * MainActivity, so both flags are reset before each attempt. If check-login refuses the account or
 * fails, every request tagged TAG_OAUTH2 is cancelled and the stored login state is reset.
 */
package com.mibetia.qdt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.R;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.base.BaseActivity;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.protocol.bean.LoginPhoneResp;
import com.mibetia.qdt.protocol.bean.Oauth2TokenResp;
import com.mibetia.qdt.protocol.bean.RevokeOauth2TokenResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.utils.DialogUtils;
import com.mibetia.qdt.utils.StringUtils;
import com.mibetia.qdt.utils.TimeCountHelper;
import com.mibetia.qdt.utils.VerCodeUtil;
import com.mibetia.qdt.web.WebChildActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录模块
 */
public class LoginActivity extends BaseActivity {
    /**
     * 通过手机号登录
     */
    private static final int CHECKED_PATH_PHONE = 2;
    /**
     * 通过账号登录
     */
    private static final int CHECKED_PATH_ACC = 1;
    /**
     * Set by the token callback once a token is stored; the check-login callback reads it to tell
     * whether it is the second of the two to finish.
     */
    private boolean isTokenSuccess = false;
    /**
     * Set by the check-login callback after a teacher account is confirmed; the token callback
     * reads it. Volley delivers listeners on the main thread by default, so the two callbacks
     * never run at the same time.
     */
    private boolean isLoginInfoSuccess = false;
    private TextView tvByAcc, tvByPhone;
    private LinearLayout llAcc, llPhone;
    private EditText etUser, etPwd,etPhone,etCode;
    private CheckBox cbPwd,cbPrivacy;
    private Button btnCode;
    /**
     * Length of the verification-code countdown in milliseconds, so 120000 shows as 120 seconds on
     * the button.
     */
    private static final int REGISTER_TIME = 120000;
    /**
     * 本次登录的token请求（含注销后重新获取）；登录被拒绝时取消，其返回的token不再保存
     */
    private static final String TAG_OAUTH2 = "oauth2";
    /**
     * 当前选择的登录方式：0=未选择、1=账号、2=手机号
     */
    private int checkedPath=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断本地是否有缓存成功的凭证
        String userName = prefs.getUserName();
        if (userName != null) {
            // The cached login is reused only when the user name is non-null and both the access
            // token and the refresh token are non-empty; an access token alone is not enough.
            if (!StringUtils.isNullOrEmpty(prefs.getAccessToken()) &&
                    !StringUtils.isNullOrEmpty(prefs.getRefreshToken())) {
                startActivity(new Intent(this, MainActivity.class));
                // Copies the cached access token into the application object before this screen
                // finishes.
                App.getCtx().setAccessToken(prefs.getAccessToken());
                finish();
            }
        }
        setContentView(R.layout.activity_login_phone);
        initView();
    }

    private void initView() {
        tvByAcc = findViewById(R.id.login_by_acc);
        tvByPhone = findViewById(R.id.login_by_phone);

        llAcc = findViewById(R.id.login_path_acc_ll);
        llPhone = findViewById(R.id.login_path_phone_ll);

        etUser = findViewById(R.id.login_username);
        etPwd = findViewById(R.id.login_pwd);
        cbPwd = findViewById(R.id.login_checkbox);

        etPhone = findViewById(R.id.login_phone);
        etCode = findViewById(R.id.login_code);
        btnCode = findViewById(R.id.btn_code);

        cbPrivacy = findViewById(R.id.protocol_checkbox);

        // The saved name comes from the last check-login response, which stores it even when the
        // account is then refused.
        if (!StringUtils.isNullOrEmpty(prefs.getUserName())) {
            etUser.setText(prefs.getUserName());
        }
        // Mirrors the stored consent. The listener below writes every change back, so the consent
        // checks in both login methods read prefs rather than the checkbox itself.
        if (prefs.isPrivacy()) {
            cbPrivacy.setChecked(true);
        } else {
            cbPrivacy.setChecked(false);
        }
        cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                prefs.setIsPrivacy(isChecked);
            }
        });
        setBg();

        // The account form is the one shown each time the screen is built.
        setCheckLoginPath(CHECKED_PATH_ACC);

    }

    private void setBg() {
        LinearLayout linearLayout = findViewById(R.id.ll_login_bg);
        linearLayout.setBackgroundColor(ContextCompat.getColor(
                LoginActivity.this, android.R.color.white));
    }

    /**
     * Has the View-parameter signature of a layout click handler. It dispatches on checkedPath, so
     * with the value 0 nothing happens.
     */
    public void login(View v) {
        switch (checkedPath) {
            case CHECKED_PATH_ACC://账号
                loginByAcc();
                break;
            case CHECKED_PATH_PHONE://手机号
                loginByPhone();
                break;
        }
    }

    private void loginByPhone() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // Consent is checked before any field is checked, so an unchecked box blocks login even
        // when every field is valid.
        if (!prefs.isPrivacy()) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this,
                    "提示",
                    "您需要阅读并同意《用户协议》!", 0);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return;
        }
        // Only length and the first character are checked: the trimmed text must be exactly 11
        // characters and begin with "1". A 10-character number, or one that starts with "2", is
        // rejected.
        if (phone.length() != 11 || !phone.startsWith("1")) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this,
                    "提示",
                    "请检查手机号填写是否正确!", R.drawable.ic_warning);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return;
        }
        if (StringUtils.isNullOrEmpty(code)) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this,
                    "提示",
                    "请填写验证码！", R.drawable.ic_warning);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return;
        }
        // The phone number and the code are placed in the URL path and sent as a GET. No progress
        // dialog is shown on this path.
        String url = prefs.getServerUrl() + "/moocapi/user/login/phone/" + phone + "/code/" + code;
        GsonRequest<LoginPhoneResp> request = new GsonRequest<>(Request.Method.GET, url, LoginPhoneResp.class, new Response.Listener<LoginPhoneResp>() {
            @Override
            public void onResponse(LoginPhoneResp resp) {
                // On code 0 the server returns a user name and password for this phone. They feed
                // the same token and check-login pair as account login. A null result does
                // nothing.
                if (resp.getCode() == 0) {
                    LoginPhoneResp.ResultBean resultBean = resp.getResult();
                    if (resultBean != null) {
                        String userName = resultBean.getUserName();
                        String password = resultBean.getPassword();
                        // The flags are cleared before both requests go out, so a flag left over
                        // from an earlier attempt cannot trigger the jump.
                        isTokenSuccess = false;
                        isLoginInfoSuccess = false;
                        getOauth2TokenInfo(userName,password);
                        getCheckLoginInfo(userName, password);
                    }
                } else {
                    // A non-zero code with an empty message shows nothing.
                    if (!StringUtils.isNullOrEmpty(resp.getMessage())){
                        AlertDialog alertDialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", resp.getMessage(), R.drawable.ic_warning);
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
        queue.add(request);
    }
    /**
     * Applies the same 11-character, leading-"1" rule before any code is requested.
     */
    private void getVerCode() {
        String phone = etPhone.getText().toString().trim();
        if (phone.length() != 11 || !phone.startsWith("1")) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this,
                    "提示",
                    "请检查手机号填写是否正确!", R.drawable.ic_warning);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            return;
        }
        getSecurityCode(phone);
    }

    /**
     * 获取手机验证码
     */
    private void getSecurityCode(String phone) {
        // The countdown starts only in the success callback, so the button stays usable if sending
        // fails.
        VerCodeUtil.sendPhoneVerCode(this, phone, 1, new VerCodeUtil.OnSendSuccessListener() {
            @Override
            public void onSuccess() {
                etCode.requestFocus();
                // Ticks every 1000 ms over REGISTER_TIME. Integer division truncates the label, so
                // 119500 ms remaining shows "119 秒".
                new TimeCountHelper(REGISTER_TIME, 1000, new TimeCountHelper.OnTimeCountHelperListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btnCode.setClickable(false);
                        btnCode.setText(String.format("%s 秒",(millisUntilFinished / 1000)));
                        btnCode.setBackgroundResource(R.drawable.uenable_gray);
                    }

                    @Override
                    public void onFinish() {
                        // Restores the original label, clickability and blue background once the
                        // 120 seconds have passed.
                        btnCode.setText("获取验证码");
                        btnCode.setClickable(true);
                        btnCode.setBackgroundResource(R.drawable.login_blue);
                    }
                }).start();
            }
        });
    }

    private void loginByAcc() {
        // Any exception thrown during validation or request setup is printed and shown as a toast
        // of its text.
        try {
            final String user = etUser.getText().toString().trim();
            String pwd = etPwd.getText().toString().trim();
            if (!prefs.isPrivacy()) {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(this,
                        "提示",
                        "您需要阅读并同意《用户协议》!", 0);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                return;
            }
            if (user.length() == 0) {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(this,
                        "提示",
                        "请输入用户名！", R.drawable.ic_warning);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                return;
            }
            if (pwd.length() == 0) {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(this,
                        "提示",
                        "请填写密码！", R.drawable.ic_warning);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                return;
            }

            // Bounds are inclusive and apply after trimming: 5 characters are rejected, 6 and 16
            // are accepted, 17 are rejected.
            if (pwd.length() < 6 || pwd.length() > 16) {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(this,
                        "提示",
                        "密码长度为6-16位！", R.drawable.ic_warning);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                return;
            }
            // The dialog is dismissed by the check-login callback on both success and error.
            DialogUtils.showProgressDialog(this);
            isTokenSuccess = false;
            isLoginInfoSuccess = false;
            // The order of these two calls does not matter, because the jump happens in whichever
            // response arrives second.
            getOauth2TokenInfo(user, pwd);
            getCheckLoginInfo(user, pwd);
        } catch (Exception e) {
            e.printStackTrace();
            toast(e.toString());
        }

    }

    /**
     * Sends the credentials as a password-grant form POST with fixed client credentials, tagged
     * TAG_OAUTH2 so a refused login can cancel it.
     */
    private void getOauth2TokenInfo(final String username,final String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", pwd);
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("grant_type", "password");
        GsonRequest<Oauth2TokenResp> request = new GsonRequest<>(
                Request.Method.POST, prefs.getDefaultOauth2Url() + "/auth-server/oauth/token",
                Oauth2TokenResp.class, params, new Response.Listener<Oauth2TokenResp>() {
            @Override
            public void onResponse(Oauth2TokenResp response) {
                // expires_in is in seconds. Below 86395, the token is revoked and a fresh one is
                // requested, and isTokenSuccess stays false in the meantime, so check-login cannot
                // jump on a short-lived token.
                if (response.getExpires_in() < 86395) {//有效期小于1天的需要先注销旧token
                    //注销旧token，并获取新token
                    revokeOauth2Token(username, pwd, response.getAccess_token());
                } else {
                    isTokenSuccess = true;
                    // The lifetime is converted to an absolute time in milliseconds. For example,
                    // expires_in 86400 gives the current time plus 86,400,000.
                    long refreshTokenTime = System.currentTimeMillis() + response.getExpires_in() * 1000;
                    prefs.setRefreshTokenTime(refreshTokenTime);
                    prefs.setAccessToken(response.getAccess_token());
                    prefs.setRefreshToken(response.getRefresh_token());
                    // The whole response is stored as JSON, together with the individual fields
                    // above.
                    prefs.setOauth2(new Gson().toJson(response));
                    // If check-login has already confirmed a teacher, this is the second callback,
                    // so it opens the main screen.
                    if (isLoginInfoSuccess) {
                        jumpToHomeActivity();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure isTokenSuccess stays false, so no jump can happen. A toast appears
                // only when the error has a message.
                if (error.getMessage() != null) {
                    toast(error.getMessage());
                }
            }
        });
        request.setTag(TAG_OAUTH2);
        queue.add(request);
    }

    /**
     * Revokes the given token with a DELETE, putting the token in the path. On success it runs the
     * token request again with the same credentials, which revokes again if the new token is also
     * short-lived. The same tag lets one cancelAll stop both this request and the retry.
     */
    private void revokeOauth2Token(final String username, final String pwd,String token) {//注销access_token后重新获取
        GsonRequest<RevokeOauth2TokenResp> request = new GsonRequest<>(
                Request.Method.DELETE, prefs.getDefaultOauth2Url() + "/auth-server/oauth/revoke/" + token,
                RevokeOauth2TokenResp.class, new Response.Listener<RevokeOauth2TokenResp>() {
            @Override
            public void onResponse(RevokeOauth2TokenResp resp) {
                if (resp.isSuccess()) {
                    getOauth2TokenInfo(username, pwd);
                } else {
                    toast("网络好像出问题了...");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toast("网络好像出问题了...");
            }
        });
        request.setTag(TAG_OAUTH2);
        queue.add(request);
    }

    /**
     * Sends the credentials plus app version, OS version, model and push device id to the
     * check-login endpoint. The answer decides whether the account may use this app.
     */
    private void getCheckLoginInfo(final String user, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("password", pwd);
        params.put("appVersion", App.getVersionName());
        params.put("appOsvertion", "Android" + Build.VERSION.RELEASE);
        params.put("appModel", Build.MODEL);
        params.put("appImei", "");
        params.put("loginAs", "2");
        // The device id comes from the Alibaba Cloud push service, so the server can link this
        // login to the device's push registration.
        params.put("deviceId", PushServiceFactory.getCloudPushService().getDeviceId());

        GsonRequest<CheckLoginResp> checkLoginRequest = new GsonRequest<>(
                Request.Method.POST, prefs.getServerUrl() + "/mooc/checkLogin",
                CheckLoginResp.class, params, new Response.Listener<CheckLoginResp>() {
            @Override
            public void onResponse(CheckLoginResp checkLoginResp) {
                // The progress dialog is closed whatever the outcome, including on the phone path
                // where none was shown.
                DialogUtils.dismissProgressDialog();
                if (checkLoginResp.getCode() == 0) {
                    CheckLoginResp.ResultBean result = checkLoginResp.getResult();
                    // On the phone path this stores the server-supplied user name. It is saved
                    // before the user-type check, so a refused account is still prefilled next
                    // time.
                    prefs.setUserName(user);
                    if (result != null) {
                        prefs.saveUserInfo(result);
                        prefs.setUsername(result.getUsername());
                        int userType = result.getUserType();
                        // The jump is checked before the flag is set. If the token is still
                        // pending, the token callback later sees isLoginInfoSuccess as true and
                        // makes the jump instead.
                        if (userType == 3 || userType == 6){//教师登录
                            if (isTokenSuccess){
                                jumpToHomeActivity();
                            }
                            isLoginInfoSuccess = true;
                        } else {
                            // Cancelling by tag stops a pending token or revoke request, so its
                            // late response is never stored. The stored login state is then reset.
                            queue.cancelAll(TAG_OAUTH2);
                            prefs.setUserStateLogout();
                            //非教师账号
                            AlertDialog alertDialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", "您好！该账号非教师账号，请使用教师账号登录！", R.drawable.ic_warning);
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
                } else {
                    if (!StringUtils.isNullOrEmpty(checkLoginResp.getMessage())){
                        AlertDialog alertDialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", checkLoginResp.getMessage(), R.drawable.ic_warning);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        // This cleanup runs only inside the branch with a non-empty message.
                        queue.cancelAll(TAG_OAUTH2);
                        prefs.setUserStateLogout();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog is closed, pending token requests are cancelled
                // and the stored state is reset before the toast.
                DialogUtils.dismissProgressDialog();
                queue.cancelAll(TAG_OAUTH2);
                prefs.setUserStateLogout();
                toast("网络好像出问题了...");
            }
        });
        queue.add(checkLoginRequest);
    }

    /**
     * Finishing removes the login screen, so pressing back from the main screen does not return
     * here.
     */
    private void jumpToHomeActivity() {
        startActivity(new Intent(this, com.mibetia.qdt.activity.MainActivity.class));
        finish();
    }

    /**
     * Opens the password recovery screen without finishing this one.
     */
    public void forgetPwd(View v) {
        startActivity(new Intent(this, com.mibetia.qdt.activity.FindPwdActivity.class));
    }

    public void register(View v) {
    }

    /**
     * Finishes explicitly after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Puts both tabs in the grey color and hides both forms, so the caller only has to highlight
     * one.
     */
    private void setAllLoginPathNormal(){
        tvByAcc.setTextColor(ContextCompat.getColor(this,R.color.tv_52));
        tvByPhone.setTextColor(ContextCompat.getColor(this,R.color.tv_52));

        llAcc.setVisibility(View.GONE);
        llPhone.setVisibility(View.GONE);
    }
    /**
     * Stores the choice that login() dispatches on. The value 0 leaves both forms hidden and both
     * tabs grey.
     */
    private void setCheckLoginPath(int loginPath){
        setAllLoginPathNormal();
        this.checkedPath = loginPath;
        switch (checkedPath){
            case 0://无默认值
                break;
            case CHECKED_PATH_ACC://账号
                tvByAcc.setTextColor(ContextCompat.getColor(this,R.color.tv_blue));
                llAcc.setVisibility(View.VISIBLE);
                break;
            case CHECKED_PATH_PHONE://手机号
                tvByPhone.setTextColor(ContextCompat.getColor(this,R.color.tv_blue));
                llPhone.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Tab handlers: each switches the visible form and the login path in one step.
     */
    public void checkPhone(View v){
        setCheckLoginPath(CHECKED_PATH_PHONE);
    }
    public void checkAcc(View v){
        setCheckLoginPath(CHECKED_PATH_ACC);
    }

    /**
     * Handler for the verification-code button; validation happens in getVerCode.
     */
    public void getCode(View v){
        getVerCode();
    }

    /**
     * Shows the bundled user-agreement page in WebChildActivity with a toolbar and title.
     * KEY_LOCAL_FILE marks the URL as a local asset.
     */
    public void userProtocol(View v){
        Intent intent = new Intent(LoginActivity.this, WebChildActivity.class);
        intent.putExtra("KEY_URL", "file:///android_asset/teacher_user_protocol.html");
        intent.putExtra("KEY_TOOLBAR", true);
        intent.putExtra("KEY_TITLE", "用户协议");
        intent.putExtra("KEY_LOCAL_FILE", true);
        startActivity(intent);
    }

    /**
     * Same as userProtocol, but for the bundled privacy statement page.
     */
    public void privacyStatement(View v){
        Intent intent = new Intent(LoginActivity.this, WebChildActivity.class);
        intent.putExtra("KEY_URL", "file:///android_asset/teacher_privacy_statement.html");
        intent.putExtra("KEY_TOOLBAR", true);
        intent.putExtra("KEY_TITLE", "隐私政策");
        intent.putExtra("KEY_LOCAL_FILE", true);
        startActivity(intent);
    }
}

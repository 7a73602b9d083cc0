/*
 * Builds a verification-code URL from the stored server address and the encoded phone number or
 * email, then queues a GET on the shared Volley queue and reports the outcome to the user with
 * toasts. Both public methods end in send, and only a response with code 0 reaches the caller's
 * listener.
 */
package com.mibetia.qdt.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.protocol.RequestUrl;
import com.mibetia.qdt.protocol.bean.BaseResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.protocol.http.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 发送短信/邮箱验证码。type：1 短信登录，2 绑定手机，3 找回密码，4 更换绑定手机。
 * No access token is sent: the user may not be logged in yet.
 */
public class VerCodeUtil {

    /**
     * GET {server}/moocapi/user/send/phone/{phone}?type={type}
     */
    public static void sendPhoneVerCode(Context context, String phone, int type, OnSendSuccessListener listener) {
        String url = Prefs.getPrefs().getServerUrl() + RequestUrl.CODE_PHONE + encode(phone) + "?type=" + type;
        send(context, url, listener);
    }

    /**
     * GET {server}/moocapi/user/send/email/type/{type}?email={email}
     */
    public static void sendEmailVerCode(Context context, String email, int type, OnSendSuccessListener listener) {
        // Here type sits in the path and the address in the query, the reverse of the phone
        // request; encoding turns '@' into %40.
        String url = Prefs.getPrefs().getServerUrl() + RequestUrl.CODE_EMAIL + type + "?email=" + encode(email);
        send(context, url, listener);
    }

    /**
     * Code 0 toasts the server's text and calls onSuccess; any other code toasts the reason.
     */
    private static void send(final Context context, String url, final OnSendSuccessListener listener) {
        // Toasts shown by the queued callbacks use the application context rather than the calling
        // screen.
        final Context appContext = context.getApplicationContext();
        // The reply is parsed as BaseResp, and only its code and message are used here.
        RequestManager.getInstance(appContext).getQueue().add(new GsonRequest<>(Request.Method.GET, url, BaseResp.class,
                new Response.Listener<BaseResp>() {
                    @Override
                    public void onResponse(BaseResp resp) {
                        if (resp.getCode() == 0) {
                            // An empty server message falls back to a fixed success text.
                            toast(appContext, StringUtils.isNullOrEmpty(resp.getMessage()) ? "验证码已发送" : resp.getMessage());
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                            toast(appContext, resp.getMessage());
                        } else {
                            toast(appContext, "验证码发送失败：" + resp.getCode());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures all get one generic toast, and the listener is not
                // called.
                toast(appContext, "网络开小差了，请稍后重试");
            }
        }));
    }

    private static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * URLEncoder form-encodes, so a space becomes '+'; UTF-8 is always available, so the catch
     * branch that returns the raw value is not reached in practice.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Called only after the server answers with code 0.
     */
    public interface OnSendSuccessListener {
        void onSuccess();
    }
}

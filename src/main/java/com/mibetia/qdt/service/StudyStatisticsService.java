/*
 * Sends two usage log entries to the server's USER_LOG endpoint through the shared Volley queue:
 * one when the service is created and one when it is destroyed. Both use startTime, so the first
 * carries a duration of 0 and the second the time the service was alive.
 */
package com.mibetia.qdt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.protocol.RequestUrl;
import com.mibetia.qdt.protocol.bean.BaseResp;
import com.mibetia.qdt.protocol.http.GsonRequest;
import com.mibetia.qdt.protocol.http.RequestManager;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交学习统计：MainActivity 创建时启动、销毁时停止。
 * 启动时记一次打开应用（type 1），停止时记本次使用时长（type 2），都提交到 USER_LOG。
 */
public class StudyStatisticsService extends Service {

    /**
     * Set once in onCreate; the destroy entry measures from it, e.g. start 1,000,000 and end
     * 1,600,000 give a duration of 600,000 ms.
     */
    private long startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        submitLog(1, startTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        submitLog(2, System.currentTimeMillis());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    /**
     * POST JSON {userId, type, startTime, endTime, duration(ms), appVersion}. Nothing is sent
     * without a token: after a logout the token is already gone, and a call without one would be
     * answered with 401 and open the login screen a second time.
     */
    private void submitLog(int type, long endTime) {
        Prefs prefs = Prefs.getPrefs();
        if (StringUtils.isNullOrEmpty(prefs.getAccessToken())) return;
        String url = prefs.getServerUrl() + RequestUrl.USER_LOG + "?access_token=" + prefs.getAccessToken();

        final Map<String, Object> params = new HashMap<>();
        params.put("userId", prefs.getUserId());
        params.put("type", type);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("duration", endTime - startTime);
        params.put("appVersion", App.getVersionName());

        // Both listeners are empty: the result is ignored and a failed entry is not sent again.
        RequestManager.getInstance(this).getQueue().add(new GsonRequest<BaseResp>(Request.Method.POST, url, BaseResp.class,
                new Response.Listener<BaseResp>() {
                    @Override
                    public void onResponse(BaseResp response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the body as JSON, since getBody replaces Volley's form-encoded params.
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Gson writes the map as one JSON object with keys in no fixed order; numbers stay
                // numbers and the version stays a string.
                return new Gson().toJson(params).getBytes();
            }
        });
    }
}

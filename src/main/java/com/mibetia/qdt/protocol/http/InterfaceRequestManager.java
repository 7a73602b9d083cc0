/*
 * Issues the app's server calls and reports each reply as an EventBus event instead of returning
 * it, so callers start a request and subscribe to the matching event class. Every call shares one
 * Volley queue, taken from the RequestManager singleton when this class loads, and builds its URL
 * from base addresses stored in Prefs. The registration, login and token calls post code 0 with
 * the response or code 1 with null. The lesson calls post code 0 either way, with a null response
 * on failure.
 */
package com.mibetia.qdt.protocol.http;

import android.net.Uri;
import android.os.Build;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.mibetia.qdt.protocol.bean.CheckRegisterResp;
import com.mibetia.qdt.protocol.bean.Oauth2TokenResp;
import com.mibetia.qdt.protocol.bean.PrepareLessonsListResp;
import com.mibetia.qdt.protocol.bean.RevokeOauth2TokenResp;
import com.mibetia.qdt.protocol.bean.StringResultResp;
import com.mibetia.qdt.protocol.bean.ThirdTeacherDataResp;
import com.mibetia.qdt.protocol.event.CheckLoginEvent;
import com.mibetia.qdt.protocol.event.CheckRegisterEvent;
import com.mibetia.qdt.protocol.event.Oauth2TokenEvent;
import com.mibetia.qdt.protocol.event.PrepareLessonEvent;
import com.mibetia.qdt.protocol.event.PrepareLessonsListEvent;
import com.mibetia.qdt.utils.Prefs;
import com.mibetia.qdt.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class InterfaceRequestManager {

    /**
     * These are set once when the class loads, so App.getCtx() must already be usable the first
     * time this class is touched.
     */
    private static RequestQueue requestQueue = RequestManager.getInstance(App.getCtx()).getQueue();
    private static Prefs prefs = Prefs.getPrefs();
    private static EventBus eventBus = EventBus.getDefault();

    public static void checkUserByAccAndPwd(ThirdTeacherDataResp teacherDataResp) {
        String url = prefs.getServerUrl() + "/moocapi/user/check/register";
        // Overwrites the caller's accountType and userType before sending, so the passed object is
        // changed even if the request later fails.
        teacherDataResp.setAccountType("2");
        teacherDataResp.setUserType("3");
        // The body is the whole object as JSON, serialised when Volley sends the request; the 5000
        // ms policy passed here is replaced by GsonRequest's 10-second, no-retry policy.
        requestQueue.add(new GsonRequest<CheckRegisterResp>(Request.Method.POST, url, CheckRegisterResp.class, new Response.Listener<CheckRegisterResp>() {
            @Override
            public void onResponse(CheckRegisterResp response) {
                eventBus.post(new CheckRegisterEvent(0, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                eventBus.post(new CheckRegisterEvent(1, null));
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return new Gson().toJson(teacherDataResp).getBytes();
            }

        }.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f)));
    }

    /**
     * Sends the credentials and device details as a form-encoded POST through GsonRequest's
     * params; appImei goes empty and deviceId comes from the push service.
     */
    public static void checkLoginInfo(String userName, String passWord) {
        String url = prefs.getServerUrl() + "/mooc/checkLogin";
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", passWord);
        params.put("appVersion", App.getVersionName());
        params.put("appOsvertion", "Android" + Build.VERSION.RELEASE);
        params.put("appModel", Build.MODEL);
        params.put("appImei", "");
        params.put("loginAs", "2");
        params.put("deviceId", PushServiceFactory.getCloudPushService().getDeviceId());
        requestQueue.add(new GsonRequest<CheckLoginResp>(Request.Method.POST, url, CheckLoginResp.class, params, new Response.Listener<CheckLoginResp>() {
            @Override
            public void onResponse(CheckLoginResp response) {
                eventBus.post(new CheckLoginEvent(0, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error, including a ParseError from an unreadable body, posts code 1
                // with no response.
                eventBus.post(new CheckLoginEvent(1, null));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f)));
    }

    /**
     * Password grant; a token that fails the lifetime check is revoked and fetched again, looping
     * until a fresh one arrives. Any failed request on the way posts code 1.
     */
    public static void getOauth2TokenInfo(final String user, final String pwd) {
        // The token endpoint uses the OAuth2 base address, separate from the server and course
        // addresses used by the other calls.
        String url = prefs.getDefaultOauth2Url() + "/auth-server/oauth/token";
        Map<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("password", pwd);
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("grant_type", "password");
        // client_id and client_secret travel in the form body next to the user's credentials; no
        // Authorization header is sent, since GsonRequest leaves its headers null.
        requestQueue.add(new GsonRequest<Oauth2TokenResp>(Request.Method.POST, url, Oauth2TokenResp.class, params, new Response.Listener<Oauth2TokenResp>() {
            @Override
            public void onResponse(Oauth2TokenResp response) {
                // A token that is not freshly issued is revoked and requested again
                if (response.getExpires_in() < 31535995) {
                    // 31535995 is 365 × 86400 − 5, so only a token at most 5 seconds into a
                    // one-year lifetime is accepted. If the revoke fails, code 1 is posted.
                    revokeOauth2Token(user, pwd, response.getAccess_token());
                } else {
                    eventBus.post(new Oauth2TokenEvent(0, response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                eventBus.post(new Oauth2TokenEvent(1, null));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f)));
    }

    public static void revokeOauth2Token(final String user, final String pwd, String token) {
        // The token is appended to the path as it is, and the DELETE carries no body.
        String url = prefs.getDefaultOauth2Url() + "/auth-server/oauth/revoke/" + token;
        requestQueue.add(new GsonRequest<RevokeOauth2TokenResp>(Request.Method.DELETE, url, RevokeOauth2TokenResp.class, new Response.Listener<RevokeOauth2TokenResp>() {
            @Override
            public void onResponse(RevokeOauth2TokenResp response) {
                // Only a successful revoke triggers a new token request; a failure or an error
                // posts code 1, as a failed token request does.
                if (response.isSuccess()) {
                    InterfaceRequestManager.getOauth2TokenInfo(user, pwd);
                } else {
                    eventBus.post(new Oauth2TokenEvent(1, null));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                eventBus.post(new Oauth2TokenEvent(1, null));
            }
        }));
    }

    //region 教案

    public static void getPrepareLessonsParams(final String type) {
        String url = prefs.getCourseUrl() + "/prepare/page/params";
        // access_token and the URL-encoded user name go in the query string; only the user name is
        // encoded, so the token is sent exactly as stored.
        url = url + "?access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());
        // params is final because the anonymous getBody below serialises it when the request is
        // sent.
        final Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // The same type goes into the event on success and on failure so subscribers can match the
        // reply; on failure the response is null while the code stays 0.
        requestQueue.add(new GsonRequest<StringResultResp>(Request.Method.POST, url, StringResultResp.class, params, resp -> eventBus.post(new PrepareLessonEvent(0, type, resp)), volleyError -> eventBus.post(new PrepareLessonEvent(0, type, null))) {

            @Override
            public String getBodyContentType() {
                return "application/json;charset=" + getParamsEncoding();
            }

            // Overriding getBody sends params as JSON, so Volley's form encoding of getParams is
            // bypassed; the content type above names the params encoding to match.
            @Override
            public byte[] getBody() {
                return new Gson().toJson(params).getBytes();
            }

        });
    }

    /**
     * map must be non-null; its non-empty values are merged over the defaults, so {size: "20",
     * page: ""} gives size 20 and keeps page 0.
     */
    public static void getPrepareLessonsList(final String type, Map<String, String> map) {
        String url = prefs.getCourseUrl() + "/prepare/page/list2";
        url = url + "?access_token=" + prefs.getAccessToken() + "&userName=" + Uri.encode(prefs.getUserName());
        final Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // The defaults ask for the first page, with up to 100 items.
        params.put("size", "100");
        params.put("page", "0");
        if (map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Entries with null or empty values are dropped, so they cannot blank out a
                // default or add an empty filter.
                if (!StringUtils.isNullOrEmpty(entry.getValue())) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        requestQueue.add(new GsonRequest<PrepareLessonsListResp>(Request.Method.POST, url, PrepareLessonsListResp.class, params, new Response.Listener<PrepareLessonsListResp>() {
            @Override
            public void onResponse(PrepareLessonsListResp response) {
                eventBus.post(new PrepareLessonsListEvent(0, type, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                eventBus.post(new PrepareLessonsListEvent(0, type, null));
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json;charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Same JSON body as in getPrepareLessonsParams, built here from the merged map.
                return new Gson().toJson(params).getBytes();
            }

        });
    }

    //endregion

}

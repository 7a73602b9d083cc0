/*
 * Wraps a Volley request whose response body Gson parses into a given class and hands to a
 * listener. Volley calls parseNetworkResponse on success and parseNetworkError on failure. A 401
 * or 403 status also clears the login state and opens the login screen on the main thread. Any
 * retry policy set on it is replaced by a fixed one, and params, when given, become the form body.
 */
package com.mibetia.qdt.protocol.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mibetia.qdt.activity.LoginActivity;
import com.mibetia.qdt.adapter.DateAdapter;
import com.mibetia.qdt.base.App;
import com.mibetia.qdt.utils.Prefs;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    private Class<T> clazz;
    private Map<String, String> headers;
    private Map<String, String> params;
    private Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    /**
     * These params are what getParams returns, and Volley form-encodes them as the body unless
     * getBody is overridden, as the JSON requests in InterfaceRequestManager do.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
        headers = null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Ignores the policy passed in and always installs a 10-second timeout with no retries, so
        // a caller's 5000 ms policy still ends up as 10 seconds.
        return super.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            // Decodes the bytes with the charset from the Content-Type header, then parses them
            // with a Gson built for each response that reads Date fields through DateAdapter,
            // keeping the cache headers for Volley.
            return Response.success(
                    new GsonBuilder()
                            .registerTypeAdapter(Date.class, new DateAdapter())
                            .create()
                            .fromJson(
                                    new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers)),
                                    clazz),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            // A bad charset and malformed JSON both become a ParseError, which Volley sends to the
            // error listener instead of the success listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            // If the error has no network response, as on a timeout, this dereference throws; the
            // catch below absorbs it and the error is returned unchanged.
            if (volleyError.networkResponse.statusCode == 403) {
                // Toast and startActivity are posted to the main looper because this method runs
                // on a Volley worker thread; the stored login state is cleared before the login
                // screen starts and the main activity closes.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getCtx(), "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                        Prefs.getPrefs().setUserStateLogout();
                        Intent intent = new Intent(App.getCtx(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getCtx().startActivity(intent);
                        App.getCtx().closeMainActivity();
                    }
                });
            } else if (volleyError.networkResponse.statusCode == 401) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getCtx(), "access_token失效，请重新登录", Toast.LENGTH_SHORT).show();
                        Prefs.getPrefs().setUserStateLogout();
                        Intent intent = new Intent(App.getCtx(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getCtx().startActivity(intent);
                        App.getCtx().closeMainActivity();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The original error always goes back to Volley, so the request's error listener still
        // fires after a forced logout.
        return volleyError;
    }
}

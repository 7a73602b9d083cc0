/*
 * Volley transport that turns each Volley Request into an OkHttp call and hands the reply back as
 * a Volley HttpResponse. executeRequest builds the OkHttp request from the URL, the two header
 * maps, and the method and body chosen by setMethodAndBody. It then runs the call synchronously on
 * a client derived from one shared OkHttpClient with the request's timeout. Finally it copies the
 * status, every header and the full body. Derived clients share the base client's connection pool
 * and dispatcher, so setting a timeout per request opens no extra pools.
 */
package com.mibetia.qdt.protocol.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley transport that performs each request with OkHttp.
 */
public class OkHttpStack extends BaseHttpStack {

    /**
     * Built once per stack; each call derives a client from it instead of creating a new one.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * The shared client with the request's current timeout for connect, read and write.
     */
    protected OkHttpClient.Builder newClientBuilder(Request<?> request) {
        // Read on every call so that the request's current value is used. Example: a timeout of
        // 2500 ms sets connect, read and write to 2500 ms each.
        int timeoutMs = request.getTimeoutMs();
        return client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Cache headers first, so the request's own headers win on a clash.
        addHeaders(builder, additionalHeaders);
        addHeaders(builder, request.getHeaders());
        setMethodAndBody(builder, request);

        // execute() blocks the calling thread. A non-2xx status does not throw here: the code is
        // handed back for Volley to judge, and only transport failures raise IOException.
        Response response = newClientBuilder(request).build().newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        Headers responseHeaders = response.headers();
        // The indexed walk keeps repeated headers, such as several Set-Cookie lines, as separate
        // entries.
        for (int i = 0; i < responseHeaders.size(); i++) {
            headers.add(new Header(responseHeaders.name(i), responseHeaders.value(i)));
        }
        ResponseBody body = response.body();
        // No body read will close the response on this path, so it is closed here.
        if (body == null) {
            response.close();
            return new HttpResponse(response.code(), headers);
        }
        // bytes() reads the whole body and closes the response.
        return new HttpResponse(response.code(), headers, body.bytes());
    }

    /**
     * Null maps are skipped, and so are entries with a null name or value, which OkHttp's header()
     * would reject.
     */
    private static void addHeaders(okhttp3.Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                // header() replaces any earlier value under the same name, so the value from the
                // map added last wins.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }

    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            // Volley's legacy mode is sent as POST when the request has a body and as GET
            // otherwise.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    // MediaType.parse returns null for content-type text it cannot parse; the body
                    // then goes out without a content type.
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                } else {
                    builder.get();
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            // DELETE may carry a body; without one, the no-argument delete() is used.
            case Request.Method.DELETE:
                byte[] deleteBody = request.getBody();
                if (deleteBody != null) {
                    builder.delete(RequestBody.create(MediaType.parse(request.getBodyContentType()), deleteBody));
                } else {
                    builder.delete();
                }
                break;
            case Request.Method.POST:
                // OkHttp requires a body for POST, PUT and PATCH, so createBody always supplies
                // one.
                builder.post(createBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent with no body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createBody(request));
                break;
            default:
                // Any method code outside Volley's Request.Method constants ends up here.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * The request's body with its content type; an empty body when the request has none.
     */
    private static RequestBody createBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            // Example: a POST whose getBody() is null sends a zero-length body that still has the
            // request's content type.
            body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }
}

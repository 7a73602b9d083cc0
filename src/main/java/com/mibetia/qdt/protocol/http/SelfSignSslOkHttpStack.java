package com.mibetia.qdt.protocol.http;

import com.android.volley.Request;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * OkHttpStack that uses the TLS socket factory registered for the request's host, so hosts
 * with self-signed certificates are trusted; other hosts use the default factory.
 */
public class SelfSignSslOkHttpStack extends OkHttpStack {

    private final Map<String, SSLSocketFactory> socketFactoryMap;

    /**
     * Keys are host names, as in RequestManager's hostNames array.
     */
    public SelfSignSslOkHttpStack(Map<String, SSLSocketFactory> socketFactoryMap) {
        this.socketFactoryMap = socketFactoryMap;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected OkHttpClient.Builder newClientBuilder(Request<?> request) {
        OkHttpClient.Builder builder = super.newClientBuilder(request);
        HttpUrl url = HttpUrl.parse(request.getUrl());
        if (url != null && url.isHttps() && socketFactoryMap != null) {
            SSLSocketFactory factory = socketFactoryMap.get(url.host());
            if (factory != null) {
                // Only the factory is known here, so OkHttp reads its trust manager itself.
                builder.sslSocketFactory(factory);
            }
        }
        return builder;
    }
}

/*
 * Owns the Volley request queue, image loader and disk cache used across the app, reached through
 * a lazily created singleton. getInstance uses the one-argument constructor, which builds the
 * queue on OkHttpStack. The other constructor builds per-host TLS socket factories from BKS trust
 * stores in raw resources and hands them to SelfSignSslOkHttpStack.
 */
package com.mibetia.qdt.protocol.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class RequestManager {

    private static final String TAG = "RequestManager";

    private static RequestManager instance;

    private ImageLoader loader;

    private RequestQueue queue;

    private DiskBasedCache cache;

    private Map<String, SSLSocketFactory> socketFactoryMap;

    /**
     * The first Context passed in creates the instance; later calls return that instance and
     * ignore their argument.
     */
    public static RequestManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new RequestManager(ctx);
        }
        return instance;
    }

    public RequestManager(Context context) {
        queue = Volley.newRequestQueue(context, new OkHttpStack());
        queue.start();
        loader = new ImageLoader(queue, new BitmapCache());
        // The cast depends on the queue's cache being a DiskBasedCache, which is the cache
        // Volley.newRequestQueue installs.
        this.cache = (DiskBasedCache) queue.getCache();
    }

    public RequestManager(Context context, String[] hostNames, int[] certResIds, String[] passwords) {
        queue = newRequestQueue(context.getApplicationContext(), hostNames, certResIds, passwords);
        loader = new ImageLoader(queue, new BitmapCache());
        this.cache = (DiskBasedCache) queue.getCache();
    }

    /**
     * Loads a password-protected BKS keystore and uses its certificates only as trusted roots for
     * checking servers; the key managers are null, so no client certificate is offered.
     */
    private SSLSocketFactory createSSLSocketFactory(Context context, int certResId, String password) throws CertificateException,
            NoSuchAlgorithmException,
            IOException,
            KeyStoreException,
            KeyManagementException {
        InputStream stream = context.getResources().openRawResource(certResId);
        final KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(stream, password.toCharArray());
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        return sslContext.getSocketFactory();
    }

    private RequestQueue newRequestQueue(Context applicationContext, String[] hostNames, int[] certResIds, String[] passwords) {
        try {
            // The loop runs over certResIds.length, so hostNames and passwords must be at least
            // that long, and index i in each array must describe the same host.
            socketFactoryMap = new Hashtable<>(hostNames.length);
            for (int i = 0; i < certResIds.length; i++) {
                SSLSocketFactory factory = createSSLSocketFactory(applicationContext, certResIds[i], passwords[i]);
                socketFactoryMap.put(hostNames[i], factory);
            }
            RequestQueue requestQueue = Volley.newRequestQueue(applicationContext, new SelfSignSslOkHttpStack(socketFactoryMap));
            requestQueue.start();
            return requestQueue;
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | KeyManagementException | IOException e) {
            // Any keystore or TLS setup failure is rethrown unchecked, so the constructor fails
            // instead of returning a queue.
            throw new RuntimeException(e);
        }
    }

    public DiskBasedCache getCache() {
        return cache;
    }

    public ImageLoader getLoader() {
        return loader;
    }

    public RequestQueue getQueue() {
        return queue;
    }
}

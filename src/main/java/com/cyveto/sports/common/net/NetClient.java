/*
 * Process-wide HTTP client: one lazily created instance owns a single OkHttpClient and a thread
 * pool. enqueue and enqueueWithRetry wrap a request and callback in a task, hand it to the pool
 * and return at once. requestString and requestStream run the call on the caller's thread. The TLS
 * setup is chosen once, in the constructor, from CommonFlags.useCustomSsl, so changing the flag
 * later does not affect the built client.
 */
package com.cyveto.sports.common.net;

import com.cyveto.sports.common.CommonFlags;
import com.cyveto.sports.common.callback.Callback;
import com.cyveto.sports.common.callback.CallbackTask;
import com.cyveto.sports.common.callback.RetryCallback;
import com.cyveto.sports.common.callback.RetryCallbackTask;
import com.cyveto.sports.common.util.ssl.SslUtils;
import com.cyveto.sports.common.util.ssl.TlsSocketFactory;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * 网络连接
 */
public class NetClient {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile NetClient instance;

    private OkHttpClient client;

    private ThreadPoolExecutor executor;

    private NetClient() {
        // No core threads and a SynchronousQueue: each task goes to an idle thread or a new one,
        // with no practical upper limit, and idle threads end after 60 seconds. Threads are named
        // "OkHttp Dispatcher" and are not daemon threads.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false));

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect and read timeouts of 15 seconds each. A timeout during execute() is reported by
        // the tasks as error 1, and one while reading the body as error 5.
        builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        builder.readTimeout(15000, TimeUnit.MILLISECONDS);
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Delegates to the platform's default verifier used by HttpsURLConnection.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        if (CommonFlags.useCustomSsl) {
            SslUtils.SslConfig sslConfig = SslUtils.createSslConfig();
            builder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
        } else {
            SSLContext sslcontext = null;
            // The same trust manager is given to the SSL context and, with the wrapped factory, to
            // OkHttp.
            X509TrustManager trustManager = defaultTrustManager();
            try {
                sslcontext = SSLContext.getInstance("TLS");
                try {
                    sslcontext.init(null, new TrustManager[]{trustManager}, null);
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            SSLSocketFactory factory = new TlsSocketFactory(sslcontext.getSocketFactory());
            builder.sslSocketFactory(factory, trustManager);
        }
        client = builder.build();
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates; the
            // first X509TrustManager found is returned.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    public static NetClient getInstance() {
        // The unsynchronized check avoids locking once the instance exists, and the second check
        // inside the lock stops two threads that both saw null from building two clients.
        if (instance == null) {
            synchronized (NetClient.class) {
                if (instance == null) {
                    instance = new NetClient();
                }
            }
        }
        return instance;
    }

    public final <DATA> void enqueue(Request request, Callback<DATA> callback) {
        CallbackTask<DATA> task = new CallbackTask<>(client, request, callback);
        executor.execute(task);
    }

    public final <DATA> void enqueueWithRetry(Request request, RetryCallback<DATA> callback) {
        RetryCallbackTask<DATA> task = new RetryCallbackTask<>(client, request, callback);
        executor.execute(task);
    }

    /**
     * Blocks the calling thread. Returns null if the call throws, response.isSuccessful() is false or there
     * is no body; all exceptions are swallowed.
     */
    public final String requestString(Request request) {
        String result = null;
        try {
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    result = body.string();
                }
            } else if (response != null) {
                response.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * On success the response is left open and the stream reads straight from it, so the caller
     * must read and close it. Null is returned when the call throws, is not successful or has no
     * body.
     */
    public final InputStream requestStream(Request request) {
        InputStream result = null;
        try {
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    result = body.source().inputStream();
                }
            } else if (response != null) {
                response.close();
            }
        } catch (Exception e) {
        }
        return result;
    }
}

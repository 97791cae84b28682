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

import okhttp3.internal.c_2;
import okhttp3.u;
import okhttp3.w;
import okhttp3.y;
import okhttp3.z;

/**
 * 网络连接
 */
public class NetClient {
    /**
     * volatile is required for the double-checked locking in getInstance; without it another
     * thread could see a partly built instance.
     */
    private static volatile NetClient instance;

    private u client;

    private ThreadPoolExecutor executor;

    private NetClient() {
        // No core threads and a SynchronousQueue: every task gets a thread at once, reusing an
        // idle one if any, with no cap on the count. Idle threads exit after 60 seconds.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), c_2.a("OkHttp Dispatcher", false));

        u.a builder = new u.a();
        builder.a(TimeUnit.MILLISECONDS);
        builder.b(TimeUnit.MILLISECONDS);
        // Delegates to the platform's default HttpsURLConnection hostname check.
        builder.a(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        // Decided once per process, since the client is built only in this private constructor.
        if (CommonFlags.useCustomSsl) {
            SslUtils.SslConfig sslConfig = SslUtils.createSslConfig();
            builder.a(sslConfig.socketFactory, sslConfig.trustManager);
        } else {
            SSLContext sslcontext = null;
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
            // In this branch the system trust manager is used and the socket factory is wrapped in
            // TlsSocketFactory.
            SSLSocketFactory factory = new TlsSocketFactory(sslcontext.getSocketFactory());
            builder.a(factory, trustManager);
        }
        client = builder.a();
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            // The first X509TrustManager wins. Having none throws IllegalStateException, which
            // fails client construction.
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
        if (instance == null) {
            synchronized (NetClient.class) {
                if (instance == null) {
                    instance = new NetClient();
                }
            }
        }
        return instance;
    }

    public final <DATA> void enqueue(w request, Callback<DATA> callback) {
        CallbackTask<DATA> task = new CallbackTask<>(client, request, callback);
        executor.execute(task);
    }

    public final <DATA> void enqueueWithRetry(w request, RetryCallback<DATA> callback) {
        RetryCallbackTask<DATA> task = new RetryCallbackTask<>(client, request, callback);
        executor.execute(task);
    }

    /**
     * Blocks the calling thread. Returns null if the call throws, response.c() is false or there
     * is no body; all exceptions are swallowed.
     */
    public final String requestString(w request) {
        String result = null;
        try {
            y response = client.a(request).a();
            if (response != null && response.c()) {
                z body = response.f();
                if (body != null) {
                    result = body.d();
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Blocks like requestString and returns null in the same cases. The stream is not closed here,
     * so the caller must close it.
     */
    public final InputStream requestStream(w request) {
        InputStream result = null;
        try {
            y response = client.a(request).a();
            if (response != null && response.c()) {
                z body = response.f();
                if (body != null) {
                    result = body.c().inputStream();
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}

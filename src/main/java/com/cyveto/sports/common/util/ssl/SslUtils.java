/*
 * Builds a TLS SSLContext that checks server certificates against the platform's default trust
 * store. It returns the context's socket factory together with the trust manager it was built
 * from. Setup failures are rethrown as AssertionError, so callers see no checked exception.
 */
package com.cyveto.sports.common.util.ssl;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslUtils {

    /**
     * Holds the factory and the trust manager as a pair; createSslConfig fills both on success.
     */
    public static final class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    public static SslConfig createSslConfig() {
        SslConfig ret = new SslConfig();

        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore loads the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            // Takes the first trust manager the factory returns and casts it to X509TrustManager.
            final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            // No key managers means no client certificate; a null SecureRandom uses the default
            // source.
            sslContext.init(null, new TrustManager[]{systemTrustManager}, null);
            ret.socketFactory = sslContext.getSocketFactory();
            ret.trustManager = systemTrustManager;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }

        return ret;
    }
}

/*
 * Builds the SSLSocketFactory and X509TrustManager pair that RetrofitClient passes to OkHttp.
 * createSslConfig calls buildSslConfig with no trust manager, no client key store and an empty CA
 * array. As a result, loadKeyManagers and loadTrustManagers both return null and the trust manager
 * comes from systemDefaultTrustManager. buildSslConfig then initialises a TLS SSLContext with that
 * one trust manager and returns its socket factory together with the manager in an SslConfig.
 */
package briribex.kmdatacenter.api;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {

    public static X509TrustManager TRUST_ALL_MANAGER = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws
                CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws
                CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    public static HostnameVerifier ACCEPT_ALL_HOSTNAMES = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * buildSslConfig fills both fields together, because OkHttp's sslSocketFactory takes the
     * factory and its matching trust manager as a pair.
     */
    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    public static SslConfig createSslConfig() {
        return buildSslConfig(null, null, null, new InputStream[]{});
    }


    /**
     * The trust manager is chosen in order: an explicit selfTrustManager first, then the first
     * X509 manager built from the CA streams, then the platform default. Null key managers and a
     * null random source leave those choices to the installed provider.
     */
    private static SslConfig buildSslConfig(X509TrustManager selfTrustManager,
                                            InputStream certInputStream, String certPassword, InputStream... serverCaInputStreams) {
        SslConfig sslConfig = new SslConfig();
        try {
            KeyManager[] keyManagers = loadKeyManagers(certInputStream, certPassword);
            TrustManager[] trustManagers = loadTrustManagers(serverCaInputStreams);
            X509TrustManager finalTrustManager;
            if (selfTrustManager != null) {
                finalTrustManager = selfTrustManager;
            } else if (trustManagers != null) {
                finalTrustManager = findX509TrustManager(trustManagers);
            } else {
                finalTrustManager = systemDefaultTrustManager();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(
                    keyManagers,
                    new TrustManager[]{finalTrustManager},
                    null);
            sslConfig.socketFactory = sslContext.getSocketFactory();
            sslConfig.trustManager = finalTrustManager;
            return sslConfig;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Trust manager backed by the platform's trusted CA certificates.
     */
    private static X509TrustManager systemDefaultTrustManager() throws NoSuchAlgorithmException {
        // A KeyStoreException becomes AssertionError here. NoSuchAlgorithmException propagates to
        // buildSslConfig, which converts it the same way.
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            return findX509TrustManager(trustManagerFactory.getTrustManagers());
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Needs both a stream and a password. The stream is read as a BKS key store, and the same
     * password unlocks the store and its keys. Any failure is printed and yields null, so
     * buildSslConfig continues without client keys.
     */
    private static KeyManager[] loadKeyManagers(InputStream in, String password) {
        if (in == null || password == null) {
            return null;
        }
        try {
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(in, password.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory
                    .getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, password.toCharArray());
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

            return keyManagers;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty array returns null at once, so buildSslConfig falls back to the system
     * default. Any exception while building also yields null, with the same fallback.
     */
    private static TrustManager[] loadTrustManagers(InputStream... serverCaInputStreams) {
        if (serverCaInputStreams == null || serverCaInputStreams.length <= 0) {
            return null;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore serverKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty key store. Without it, setCertificateEntry would
            // throw because the store is uninitialised.
            serverKeyStore.load(null);
            int index = 0;
            for (InputStream in : serverCaInputStreams) {
                // Each stream is parsed as one X.509 certificate and stored under the alias "0",
                // "1" and so on, following its position in the array.
                serverKeyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(in));
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            TrustManagerFactory keyManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            keyManagerFactory.init(serverKeyStore);
            TrustManager[] trustManagers = keyManagerFactory.getTrustManagers();
            return trustManagers;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first X509TrustManager in the array, or null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }
}

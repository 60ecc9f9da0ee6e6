/*
 * Builds TLS socket factories paired with the X509 trust manager they use, and exposes a trust
 * manager and a hostname verifier that forward to the platform defaults. Every public
 * getSslSocketFactory overload funnels into buildSslParams. That method picks the trust manager in
 * order: the one passed in, then one built from the given certificate streams, then the system
 * default. An optional client certificate comes from a BKS keystore. The result is an SSLParams
 * holding the factory and its trust manager.
 */
package com.soldaren.common.net.https;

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
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    /**
     * Returns the first X509TrustManager in array order, or null when the array has none,
     * including when it is empty.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        X509TrustManager x509TrustManager = null;
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        return x509TrustManager;
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CAs.
            factory.init((KeyStore) null);
            return findX509TrustManager(factory.getTrustManagers());
        } catch (NoSuchAlgorithmException e) {
            // The default algorithm is expected to exist, so these checked exceptions become
            // AssertionError rather than being declared.
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An explicit trustManager wins. Otherwise the first X509 manager built from the given
     * certificates is used, then the system default. If createTrustManagers fails, its exception
     * propagates to the caller. Null keyManagers means no client certificate is
     * offered.
     */
    private static SSLParams buildSslParams(X509TrustManager trustManager, InputStream bksInput, String bksPasswd, InputStream... trustedCertificatesInputs) {
        SSLParams sslParams = new SSLParams();
        try {
            // createKeyManagers returns null on any failure, so a bad BKS stream or a wrong
            // password leads to a context with no client certificate, not an error.
            KeyManager[] keyManagers = createKeyManagers(bksInput, bksPasswd);
            // Runs even when an explicit trustManager was passed; the given certificates are still
            // parsed and their streams closed, but they are then ignored.
            TrustManager[] trustManagers = createTrustManagers(trustedCertificatesInputs);
            if (trustManager == null) {
                // An empty varargs array makes createTrustManagers return null, which selects the
                // system-default branch below.
                if (trustManagers != null) {
                    trustManager = findX509TrustManager(trustManagers);
                } else {
                    // 未提供证书时使用系统默认的信任管理器
                    TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    defaultFactory.init((KeyStore) null);
                    trustManager = findX509TrustManager(defaultFactory.getTrustManagers());
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The chosen manager is the only trust manager in the context; a null SecureRandom
            // lets the provider pick its default source.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = trustManager;
            return sslParams;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    private static KeyManager[] createKeyManagers(InputStream bis, String bksPassword) {
        try {
            // Both the stream and the password are required; the same password unlocks the
            // keystore and its private keys.
            if (bis == null || bksPassword == null) return null;
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bis, bksPassword.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, bksPassword.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Each certificate is stored under alias "0", "1", ... in argument order, and every stream is
     * closed before returning. Any exception is rethrown as IllegalArgumentException.
     */
    private static TrustManager[] createTrustManagers(InputStream... certificates) {
        try {
            // Null or no streams returns null so the caller falls back to the system default.
            if (certificates == null || certificates.length <= 0) return null;
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());// Create a KeyStore containing our trusted CAs
            // Loading from null creates an empty keystore that only holds the certificates added
            // below.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Three streams give aliases "0", "1" and "2".
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            // Closes every stream again, so streams not reached because an earlier one failed to
            // parse are still closed.
            if (certificates != null) {
                for (InputStream certificate : certificates) {
                    try {
                        if (certificate != null)
                            certificate.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Holder filled in by buildSslParams; the factory was initialised with exactly this trust
     * manager.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * 使用系统默认的证书校验
     */
    public static X509TrustManager UnSafeTrustManager = new X509TrustManager() {
        // Evaluated once, when HttpsUtils is initialised, so every check below goes to that single
        // system-default manager; a rejected chain surfaces as its CertificateException.
        private final X509TrustManager delegate = defaultTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    };

    /**
     * Trusts only the system CAs and offers no client certificate.
     */
    public static SSLParams getSslSocketFactory() {
        return buildSslParams(null, null, null);
    }

    public static SSLParams getSslSocketFactory(X509TrustManager trustManager) {
        return buildSslParams(trustManager, null, null);
    }

    /**
     * Passing no streams behaves like the no-argument overload.
     */
    public static SSLParams getSslSocketFactory(InputStream... certificates) {
        return buildSslParams(null, null, null, certificates);
    }

    public static SSLParams getSslSocketFactory(InputStream bksInput, String bksPassword, InputStream... certificates) {
        return buildSslParams(null, bksInput, bksPassword, certificates);
    }

    /**
     * Uses the given trust manager as is and adds the client certificate from the BKS stream.
     */
    public static SSLParams getSslSocketFactory(InputStream bksInput, String bksPassword, X509TrustManager trustManager) {
        return buildSslParams(trustManager, bksInput, bksPassword);
    }

    public static HostnameVerifier UnSafeHostnameVerifier = new HostnameVerifier() {
        // Captured at class initialisation, so a default hostname verifier set later through
        // HttpsURLConnection is not used here.
        private final HostnameVerifier delegate = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return delegate.verify(hostname, session);
        }
    };
}

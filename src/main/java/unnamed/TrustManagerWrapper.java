/*
 * Validates a server certificate chain for a host through Android's X509TrustManagerExtensions and
 * returns the chain that call yields. A CertificateException becomes an SSLPeerUnverifiedException
 * with the same message and cause, rethrown without a checked declaration. Equality and hashing
 * use the identity of the wrapped trust manager.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public final class TrustManagerWrapper extends CoroutineUtils {
    public final X509TrustManager trustManager;
    public final X509TrustManagerExtensions extensions;

    public TrustManagerWrapper(X509TrustManager trustManager, X509TrustManagerExtensions extensions) {
        this.trustManager = trustManager;
        this.extensions = extensions;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        return (other instanceof TrustManagerWrapper) && ((TrustManagerWrapper) other).trustManager == this.trustManager;
    }

    @Override
    public final List checkServerTrusted(String hostname, List chain) {
        // The extensions API takes an array, so the list is copied into one. An empty list yields
        // an empty array.
        X509Certificate[] chainArray = (X509Certificate[]) chain.toArray(new X509Certificate[0]);
        try {
            // The auth type passed is always the fixed string RSA, regardless of the chain.
            List<X509Certificate> trustedChain = this.extensions.checkServerTrusted(chainArray, "RSA", hostname);
            return trustedChain;
        } catch (CertificateException e) {
            SSLPeerUnverifiedException ssl = new SSLPeerUnverifiedException(e.getMessage());
            ssl.initCause(e);
            throw sneakyThrow(ssl);
        }
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return System.identityHashCode(this.trustManager);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

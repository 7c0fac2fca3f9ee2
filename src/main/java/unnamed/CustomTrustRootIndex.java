/*
 * Finds the trusted certificate that issued and signed a given certificate, for OkHttp's
 * trust-root lookup, by calling a reflected method on an X509TrustManager. The method is expected
 * to return a TrustAnchor when called on the manager with the certificate. equals and hashCode
 * both use the manager and the method, so two indexes built from the same pair are
 * interchangeable.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.TrustRootIndex;

public final class CustomTrustRootIndex implements TrustRootIndex {
    public final X509TrustManager trustManager;
    public final Method findByIssuerAndSignatureMethod;

    public CustomTrustRootIndex(X509TrustManager trustManager, Method method) {
        this.trustManager = trustManager;
        this.findByIssuerAndSignatureMethod = method;
    }

    @Override
    public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        try {
            // An exception thrown inside the reflected method arrives wrapped as
            // InvocationTargetException and is treated as no match, so the lookup returns null.
            Object anchor = this.findByIssuerAndSignatureMethod.invoke(this.trustManager, cert);
            // Throws NullPointerException if the method returned null, before the cast to
            // TrustAnchor runs.
            anchor.getClass();
            return ((TrustAnchor) anchor).getTrustedCert();
        } catch (IllegalAccessException e) {
            // An access failure means the method can never be called, so it is raised as an
            // AssertionError instead of being reported as a lookup miss.
            throw new AssertionError("unable to get issues and signature", e);
        } catch (InvocationTargetException e) {
            return null;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CustomTrustRootIndex) {
                CustomTrustRootIndex index = (CustomTrustRootIndex) other;
                if (this.trustManager.equals(index.trustManager) && this.findByIssuerAndSignatureMethod.equals(index.findByIssuerAndSignatureMethod)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes manager hash times 31 plus method hash, using the same two fields that equals
        // compares.
        return this.findByIssuerAndSignatureMethod.hashCode() + (this.trustManager.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "CustomTrustRootIndex(trustManager=" + this.trustManager + ", findByIssuerAndSignatureMethod=" + this.findByIssuerAndSignatureMethod + ")";
    }
}

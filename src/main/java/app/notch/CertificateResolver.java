/*
 * Defines a single method that maps one X.509 certificate to another.
 */
package app.notch;

import java.security.cert.X509Certificate;

public interface CertificateResolver {
    X509Certificate resolveCertificate(X509Certificate certificate);
}

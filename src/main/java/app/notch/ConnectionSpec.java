/*
 * Describes which TLS versions and cipher suites a connection may use, and tests an SSLSocket
 * against them. The static block builds three specs through the BufferHolder builder but keeps
 * only MODERN_TLS; CLEARTEXT is a fixed non-TLS spec. A null suite or version array means no
 * restriction: isCompatible skips that check and toString prints "[all enabled]". For non-TLS
 * specs, equals, hashCode and toString ignore the arrays, so every non-TLS spec is equal to
 * CLEARTEXT.
 */
package app.notch;

import okhttp3.TlsVersion;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLSocket;

public final class ConnectionSpec {
    static {
        CipherSuite[] allSuites = {
            CipherSuite.r, CipherSuite.s,
            CipherSuite.t, CipherSuite.l,
            CipherSuite.n, CipherSuite.m,
            CipherSuite.o_3, CipherSuite.q,
            CipherSuite.p, CipherSuite.j,
            CipherSuite.k, CipherSuite.h,
            CipherSuite.i, CipherSuite.f,
            CipherSuite.g, CipherSuite.e
        };
        CipherSuite[] modernSuites = {
            CipherSuite.r, CipherSuite.s,
            CipherSuite.t, CipherSuite.l,
            CipherSuite.n, CipherSuite.m,
            CipherSuite.o_3, CipherSuite.q,
            CipherSuite.p
        };

        // Short suite list, TLS 1.3 + 1.2; the built spec is not kept
        BufferHolder builder = new BufferHolder();
        builder.cipherSuites(Arrays.copyOf(modernSuites, modernSuites.length));
        builder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2);
        // If the fresh builder reports no TLS extension support, this throws inside a static
        // initializer, which surfaces as ExceptionInInitializerError and leaves the class
        // unusable.
        if (!builder.supportsTlsExtensions) {
            throw new IllegalArgumentException("no TLS extensions for cleartext connections");
        }
        builder.tls = true;
        builder.build();

        // MODERN_TLS: full suite list, TLS 1.3 + 1.2 only
        builder = new BufferHolder();
        builder.cipherSuites(Arrays.copyOf(allSuites, allSuites.length));
        builder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2);
        if (!builder.supportsTlsExtensions) {
            throw new IllegalArgumentException("no TLS extensions for cleartext connections");
        }
        builder.tls = true;
        MODERN_TLS = builder.build();

        // Full suite list, also TLS 1.1 + 1.0; the built spec is not kept
        builder = new BufferHolder();
        builder.cipherSuites(Arrays.copyOf(allSuites, allSuites.length));
        builder.tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2,
                            TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
        if (!builder.supportsTlsExtensions) {
            throw new IllegalArgumentException("no TLS extensions for cleartext connections");
        }
        builder.tls = true;
        builder.build();

        CLEARTEXT = new ConnectionSpec(false, false, null, null);
    }
    public static final ConnectionSpec MODERN_TLS;
    public static final ConnectionSpec CLEARTEXT;

    public final boolean tls;
    public final boolean supportsTlsExtensions;
    public final String[] cipherSuites;
    public final String[] tlsVersions;

    public ConnectionSpec(boolean tls, boolean supportsTlsExtensions,
                          String[] cipherSuites, String[] tlsVersions) {
        this.tls = tls;
        this.supportsTlsExtensions = supportsTlsExtensions;
        this.cipherSuites = cipherSuites;
        this.tlsVersions = tlsVersions;
    }

    /**
     * Maps each stored Java suite name through CipherSuite.Companion.forJavaName into an immutable
     * list; a null array returns null, not an empty list.
     */
    public final List cipherSuites() {
        String[] arr = this.cipherSuites;
        if (arr == null) {
            return null;
        }
        Collection list = new ArrayList(arr.length);
        for (String name : arr) {
            list.add(CipherSuite.Companion.forJavaName(name));
        }
        return CollectionUtils.toImmutableList(list);
    }

    /**
     * A socket is compatible only with a TLS spec. The version list, when present, must pass
     * HexDigits.intersect against the socket's enabled protocols under ProtocolOrder.ORDER. The
     * suite list, when present, must pass the same test against the enabled cipher suites by name.
     */
    public final boolean isCompatible(SSLSocket socket) {
        if (!this.tls) {
            return false;
        }
        String[] protocols = this.tlsVersions;
        if (protocols == null || HexDigits.intersect(protocols, socket.getEnabledProtocols(), ProtocolOrder.ORDER)) {
            String[] suites = this.cipherSuites;
            return suites == null ||
                   HexDigits.intersect(suites, socket.getEnabledCipherSuites(), CipherSuite.ORDER_BY_NAME);
        }
        return false;
    }

    /**
     * Works like cipherSuites() but parses each version name with
     * CookLauncherUtils.parseTlsVersion; null stays null.
     */
    public final List tlsVersions() {
        String[] arr = this.tlsVersions;
        if (arr == null) {
            return null;
        }
        List list = new ArrayList(arr.length);
        for (String name : arr) {
            list.add(CookLauncherUtils.parseTlsVersion(name));
        }
        return CollectionUtils.toImmutableList(list);
    }

    @Override
    public final boolean equals(Object other) {
        // The type check comes before the identity check, so a null argument returns false.
        if (!(other instanceof ConnectionSpec)) {
            return false;
        }
        if (other == this) {
            return true;
        }
        ConnectionSpec that = (ConnectionSpec) other;
        if (this.tls != that.tls) {
            return false;
        }
        // Non-TLS specs compare equal on the tls flag alone; TLS specs also need equal suite
        // arrays, equal version arrays and the same extension flag.
        return !this.tls ||
               (Arrays.equals(this.cipherSuites, that.cipherSuites)
                && Arrays.equals(this.tlsVersions, that.tlsVersions)
                && this.supportsTlsExtensions == that.supportsTlsExtensions);
    }

    @Override
    public final int hashCode() {
        if (!this.tls) {
            // A constant for every non-TLS spec keeps hashCode consistent with equals, which
            // ignores their arrays.
            return 17;
        }
        String[] suites = this.cipherSuites;
        // Worked example: a TLS spec with both arrays null and extensions supported gives (0 +
        // 527) * 31 = 16337, then 16337 * 31 + 0 = 506447; with extensions unsupported it is
        // 506448.
        int result = ((suites != null ? Arrays.hashCode(suites) : 0) + 527) * 31;
        String[] versions = this.tlsVersions;
        result = result + (versions != null ? Arrays.hashCode(versions) : 0);
        return (result * 31) + (this.supportsTlsExtensions ? 0 : 1);
    }

    @Override
    public final String toString() {
        if (!this.tls) {
            return "ConnectionSpec()";
        }
        return "ConnectionSpec(cipherSuites="
               + Objects.toString(cipherSuites(), "[all enabled]")
               + ", tlsVersions="
               + Objects.toString(tlsVersions(), "[all enabled]")
               + ", supportsTlsExtensions=" + this.supportsTlsExtensions + ")";
    }
}

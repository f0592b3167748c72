/*
 * Adapts TLS socket setup to Android. The constructor builds a fixed, ordered list of socket
 * adapters and keeps only those that report support. Protocol configuration and selected-protocol
 * lookup then go to the first kept adapter that matches the socket. Certificate chain cleaning
 * prefers the platform's X509TrustManagerExtensions and otherwise wraps a basic cleaner. The
 * cleartext decision is left to the platform network security policy for each hostname.
 */
package app.notch;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class CertTrustProvider extends PlatformProvider {

    /**
     * True only on a Dalvik/ART runtime at API level 29 (Q) or later; computed once when the class
     * loads.
     */
    public static final boolean isAndroid10Plus = RuntimeInfo.isDalvikVm()
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    public final ArrayList<SocketAdapter> providers;

    public CertTrustProvider() {
        // Order matters: the first supported adapter that matches a socket wins, so the modern
        // adapter is tried before the three delegating ones whenever it is present.
        List<SocketAdapter> builtProviders = ListUtil.listOf(
                new SocketAdapter[]{
                        RuntimeInfo.isDalvikVm()
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                ? new ModernAdapter() : null,
                        new DelegatingSocketProvider(DomainFilter.factory),
                        new DelegatingSocketProvider(ProviderRegistry.factory),
                        new DelegatingSocketProvider(ChainProvider.factory)
                });
        // Unsupported adapters are dropped here, so configure and selectedProtocol never consult
        // them.
        ArrayList<SocketAdapter> supported = new ArrayList<>();
        for (SocketAdapter provider : builtProviders) {
            if (provider.isSupported()) {
                supported.add(provider);
            }
        }
        this.providers = supported;
    }

    @Override
    public final AvatarCache certificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions extensions = null;
        // The constructor throws IllegalArgumentException for trust managers it cannot wrap; that
        // case falls through to the basic cleaner below.
        try {
            extensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ignored) {
        }

        if (extensions != null) {
            TrustExtensionsManager cleaner = new TrustExtensionsManager(trustManager, extensions);
            if (cleaner != null) return cleaner;
        }
        // Fallback path, used when the platform extensions could not be built for this trust
        // manager.
        return new TrustChain(basicCleaner(trustManager));
    }

    @Override
    public final void configure(SSLSocket sslSocket, String hostname, List protocols) throws IOException, NoSuchMethodException {
        Preconditions.checkParameterNonNull(protocols, "protocols");
        SocketAdapter provider = null;
        // Linear first-match scan; when no adapter matches, configure does nothing and leaves the
        // socket as it was.
        for (SocketAdapter candidate : providers) {
            if (candidate.matches(sslSocket)) {
                provider = candidate;
                break;
            }
        }
        if (provider != null) {
            provider.configureProtocols(sslSocket, hostname, protocols);
        }
    }

    @Override
    public final String selectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
        SocketAdapter provider = null;
        for (SocketAdapter candidate : providers) {
            if (candidate.matches(sslSocket)) {
                provider = candidate;
                break;
            }
        }
        if (provider != null) {
            return provider.getSelectedProtocol(sslSocket);
        }
        // Null means no adapter claims the socket, so no negotiated protocol is reported.
        return null;
    }

    @Override
    public final boolean isCleartextPermitted(String hostname) {
        Preconditions.checkParameterNonNull(hostname, "hostname");
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

}

/*
 * Lazily builds a socket adapter from a TlsSocketAdapter selector and forwards ALPN protocol
 * configuration and selected-protocol queries to it. getDelegate() is synchronized, so the
 * delegate is created at most once. Once created, it is reused for every later socket. Before
 * that, calls on unsupported sockets return null or do nothing.
 */
package app.notch;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class DelegatingSocketProvider implements SocketAdapter {
    public final TlsSocketAdapter selector;
    public SocketAdapter delegate;

    public DelegatingSocketProvider(final TlsSocketAdapter selector) {
        this.selector = selector;
    }

    @Override
    public boolean matches(final SSLSocket sslSocket) {
        return selector.isSupported(sslSocket);
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
        SocketAdapter socketProvider = getDelegate(sslSocket);
        return socketProvider != null ? socketProvider.getSelectedProtocol(sslSocket) : null;
    }

    @Override
    public boolean supportsAlpn() {
        return true;
    }

    @Override
    public void configureProtocols(SSLSocket sslSocket, final String uriHost, final List protocols) throws IOException, NoSuchMethodException {
        // protocols must be non-null even when no delegate exists and nothing is configured.
        Preconditions.checkParameterNonNull(protocols, "protocols");

        SocketAdapter socketProvider = getDelegate(sslSocket);
        if (socketProvider != null) {
            socketProvider.configureProtocols(sslSocket, uriHost, protocols);
        }
    }

    public synchronized SocketAdapter getDelegate(final SSLSocket socket) throws NoSuchMethodException {
        // Support is checked only while no delegate exists; after creation the cached delegate is
        // returned for any socket.
        if (delegate == null && selector.isSupported(socket)) {
            delegate = selector.getSocketConfig(socket);
        }

        return delegate;
    }
}

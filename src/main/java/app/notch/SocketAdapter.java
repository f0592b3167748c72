package app.notch;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

/** Platform TLS support for one kind of SSLSocket: ALPN protocols to offer and the one chosen. */
public interface SocketAdapter {
    boolean matches(SSLSocket sslSocket);

    String getSelectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException;

    boolean supportsAlpn();

    void configureProtocols(SSLSocket sslSocket, String uriHost, List protocols) throws IOException, NoSuchMethodException;
}

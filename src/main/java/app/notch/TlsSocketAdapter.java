package app.notch;

import javax.net.ssl.SSLSocket;

/**
 * Callers check isSupported before getSocketConfig, which may throw NoSuchMethodException.
 */
public interface TlsSocketAdapter {
  /** Whether this adapter can be used with the given socket. */
  boolean isSupported(SSLSocket socket);

  /** Creates the socket adapter for the given socket. */
  SocketAdapter getSocketConfig(SSLSocket socket) throws NoSuchMethodException;
}

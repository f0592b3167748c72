/*
 * Decides once, when the class loads, whether the runtime can negotiate ALPN on TLS sockets, then
 * uses the platform SSLParameters API to offer protocols and read back the one chosen. The static
 * block parses the java.specification.version property into a major version and treats anything
 * below 9 as unsupported. When the property is missing or is not a plain integer, it checks
 * SSLSocket for a getApplicationProtocol method instead. configureProtocols has to run before the
 * handshake so its list is sent, and getSelectedProtocol reads the outcome afterwards.
 */
package app.notch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class AlpnSupport extends PlatformProvider {
    /**
     * True when the parsed major version is at least 9 or, if no version could be parsed, when
     * SSLSocket has getApplicationProtocol.
     */
    public static final boolean alpnSupported;

    static {
        boolean supported = true;
        String version = System.getProperty("java.specification.version");
        Integer majorVersion;
        // Parses the version as a base-10 integer; null when it is not a valid number.
        parsed: {
            invalid: {
                if (version != null) {
                    Preconditions.checkRadix(10);
                    int length = version.length();
                    if (length != 0) {
                        char first = version.charAt(0);
                        int compared = Preconditions.compare(first, 48);
                        // Digits build up as a negative number so the full int range, including
                        // Integer.MIN_VALUE, fits; limit is the lowest value allowed:
                        // -Integer.MAX_VALUE with no sign or '+', and Integer.MIN_VALUE after '-'.
                        int limit = -2147483647;
                        int index;
                        int negative;
                        // A first char below '0' must be a sign with at least one more char after
                        // it; a lone "+" or "-", or any other symbol, is invalid.
                        if (compared < 0) {
                            if (length == 1) {
                                break invalid;
                            }
                            if (first != '-') {
                                if (first != '+') {
                                    break invalid;
                                }
                                index = 1;
                                negative = 0;
                            } else {
                                limit = Integer.MIN_VALUE;
                                index = 1;
                                negative = index;
                            }
                        } else {
                            index = 0;
                            negative = index;
                        }
                        // Example: "11" goes 0 to -1 to -11 and, with no sign, is negated to 11;
                        // "1.8" stops at '.', so the whole result is null, not 1.
                        int result = 0;
                        int limitBeforeMultiply = -59652323;
                        while (true) {
                            if (index >= length) {
                                if (negative != 0) {
                                    majorVersion = result;
                                    break parsed;
                                }
                                majorVersion = -result;
                                break parsed;
                            }
                            int digit = Character.digit((int) version.charAt(index), 10);
                            if (digit < 0) {
                                break;
                            }
                            // Overflow guard in two steps: the first time result drops below the
                            // starting sentinel, the bound is reset to limit/10 and checked again;
                            // dropping below that recomputed bound means the next multiply would
                            // pass limit.
                            if (result < limitBeforeMultiply) {
                                if (limitBeforeMultiply != -59652323) {
                                    break;
                                }
                                limitBeforeMultiply = limit / 10;
                                if (result < limitBeforeMultiply) {
                                    break;
                                }
                            }
                            int scaled = result * 10;
                            // scaled - digit has to stay at or above limit, and comparing scaled
                            // with limit + digit tests that without computing a value below limit.
                            if (scaled < limit + digit) {
                                break;
                            }
                            result = scaled - digit;
                            index++;
                        }
                    }
                }
            }
            majorVersion = null;
        }
        // A parsed major below 9, such as "8", turns support off; 9 and above keeps it on.
        if (majorVersion != null) {
            if (majorVersion.intValue() < 9) {
                supported = false;
            }
        } else {
            // With no usable version, reflection decides: support is off when SSLSocket has no
            // getApplicationProtocol.
            try {
                SSLSocket.class.getMethod("getApplicationProtocol", null);
            } catch (NoSuchMethodException e) {
                supported = false;
            }
        }
        alpnSupported = supported;
    }

    @Override
    public void configureProtocols(SSLSocket socket, String hostname, List protocols) {
        Preconditions.checkParameterNonNull(protocols, "protocols");
        SSLParameters sslParameters = socket.getSSLParameters();
        // HTTP_1_0 is left out, so it is never offered; the remaining protocols keep their order.
        List filtered = new ArrayList();
        for (Object obj : protocols) {
            if (((Protocol) obj) != Protocol.HTTP_1_0) {
                filtered.add(obj);
            }
        }
        List names = new ArrayList(CollectionUtils.sizeOrDefault(filtered));
        Iterator it = filtered.iterator();
        while (it.hasNext()) {
            String protocolName = ((Protocol) it.next()).protocolName;
            names.add(protocolName);
        }
        // getSSLParameters hands back a copy, so the new protocol names take effect only once the
        // copy is written back with setSSLParameters.
        sslParameters.setApplicationProtocols((String[]) names.toArray(new String[0]));
        socket.setSSLParameters(sslParameters);
    }

    @Override
    public String getSelectedProtocol(SSLSocket socket) {
        // Both null (not decided yet) and the empty string (no ALPN used) become null, and so does
        // a socket that throws UnsupportedOperationException.
        try {
            String applicationProtocol = socket.getApplicationProtocol();
            if (applicationProtocol != null) {
                if (!applicationProtocol.equals("")) {
                    return applicationProtocol;
                }
            }
            return null;
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }
}

/*
 * Holds the settings for an HTTP client built on okhttp3 types, with defaults set at construction:
 * no authentication, no cookies, system DNS, the platform default socket factory, redirects
 * followed, retry on connection failure, and 10000 for each timeout. Fields are public and
 * mutable, so callers change them directly after construction. The SSL socket factory, trust
 * manager, proxy selector, call matcher and some other references start as null.
 */
package app.notch;

import okhttp3.Authenticator;
import okhttp3.CookieJar;
import okhttp3.Dns;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.notch.HY;

public final class HttpClientConfig {
    public NotchSettings dispatcher = new NotchSettings(14);
    public NotifController connectionPool = new NotifController(12);
    public final ArrayList interceptors = new ArrayList();
    public final ArrayList networkInterceptors = new ArrayList();
    public InsetsPaddingListener routeDatabase = new InsetsPaddingListener(7);
    public boolean retryOnConnectionFailure = true;
    public Authenticator authenticator;
    public boolean followRedirects;
    public boolean followSslRedirects;
    public CookieJar cookieJar;
    public Dns resolver;
    public ProxySelector proxySelector;
    public Authenticator fallbackAuthenticator;
    public SocketFactory socketFactory;
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;
    public List primarySpecs;
    public List secondarySpecs;
    public CallMatcher callMatcher;
    public HY hostPolicy;
    public FilterKey filterKey;
    public AvatarCache membershipUtils;
    public int connectTimeoutMillis;
    public int readTimeoutMillis;
    public int writeTimeoutMillis;
    public long minCompressSize;

    public HttpClientConfig() {
        Authenticator authenticator = Authenticator.NONE;
        this.authenticator = authenticator;
        this.followRedirects = true;
        this.followSslRedirects = true;
        this.cookieJar = CookieJar.NO_COOKIES;
        this.resolver = Dns.SYSTEM;
        // The fallback authenticator shares the same NONE instance as the primary one.
        this.fallbackAuthenticator = authenticator;
        SocketFactory defaultFactory = SocketFactory.getDefault();
        // Passes the default socket factory to Preconditions.requireNotNullLabel together with the label "getDefault()" before
        // it is stored.
        Preconditions.requireNotNullLabel(defaultFactory, "getDefault()");
        this.socketFactory = defaultFactory;
        this.primarySpecs = DefaultSpecs.PRIMARY;
        this.secondarySpecs = DefaultSpecs.SECONDARY;
        this.hostPolicy = HY.a;
        this.filterKey = FilterKey.EMPTY;
        // Each timeout is 10000, which is ten seconds if read as milliseconds as the names say.
        this.connectTimeoutMillis = 10000;
        this.readTimeoutMillis = 10000;
        this.writeTimeoutMillis = 10000;
        this.minCompressSize = 1024L;
    }
}

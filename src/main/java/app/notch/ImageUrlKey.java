/*
 * Identifies an image by its URL text together with request headers, for use as a cache key. Each
 * constructor sets either a URL or a non-empty string, never both. getStringKey returns whichever
 * one is set and drives equals, hashCode, toString and the digest. The digest bytes, hash, encoded
 * string and parsed URL are each computed on first use and reused after that.
 */
package app.notch;

import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public final class ImageUrlKey implements CacheKey {
    public final RequestHeaders options;
    public final URL url;
    public final String stringUrl;
    public volatile byte[] cachedBytes;
    public String encodedUrl;
    public int cachedHash;
    public URL parsedUrl;

    public ImageUrlKey(URL url) {
        RequestHeaders headers = RequestHeaders.DEFAULT;
        Preconditions.checkNotNull(url, "Argument must not be null");
        this.url = url;
        this.stringUrl = null;
        Preconditions.checkNotNull(headers, "Argument must not be null");
        // Both constructors use RequestHeaders.DEFAULT, so options only takes part in equality and
        // hashing.
        this.options = headers;
    }

    public ImageUrlKey(String stringUrl) {
        RequestHeaders headers = RequestHeaders.DEFAULT;
        this.url = null;
        if (TextUtils.isEmpty(stringUrl)) {
            // An empty or null string is rejected here, which is why getStringKey can rely on
            // stringUrl or url being set.
            throw new IllegalArgumentException("Must not be null or empty");
        } else {
            this.stringUrl = stringUrl;
            Preconditions.checkNotNull(headers, "Argument must not be null");
            this.options = headers;
        }
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        if (this.cachedBytes == null) {
            // The bytes use CacheKey.CHARSET and are built once, then fed unchanged to every later
            // digest.
            this.cachedBytes = this.getStringKey().getBytes(CacheKey.CHARSET);
        }

        messageDigest.update(this.cachedBytes);
    }

    public final String getStringKey() {
        String s = this.stringUrl;
        if (s != null) {
            return s;
        } else {
            URL source = this.url;
            Preconditions.checkNotNull(source, "Argument must not be null");
            return source.toString();
        }
    }

    public final URL toUrl() throws MalformedURLException {
        if (this.parsedUrl == null) {
            if (TextUtils.isEmpty(this.encodedUrl)) {
                String s = this.stringUrl;
                if (TextUtils.isEmpty(s)) {
                    URL source = this.url;
                    Preconditions.checkNotNull(source, "Argument must not be null");
                    s = source.toString();
                }

                // Uri.encode keeps the listed characters as they are and percent-encodes the rest,
                // so separators and existing escapes such as %20 survive while a space becomes
                // %20.
                this.encodedUrl = Uri.encode(s, "@#&=*+-_.,:!?()/~'%;$");
            }

            // new URL may throw MalformedURLException; parsedUrl then stays null and the next call
            // reuses encodedUrl.
            this.parsedUrl = new URL(this.encodedUrl);
        }

        return this.parsedUrl;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof ImageUrlKey) {
            ImageUrlKey key = (ImageUrlKey) other;
            // Two keys are equal when their key strings match, so a URL key and a string key with
            // the same text are equal.
            return this.getStringKey().equals(key.getStringKey()) && this.options.equals(key.options)
                ? true
                : false;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Zero means not yet computed, so a key whose combined hash is exactly 0 recomputes it on
        // every call and gets the same value.
        if (this.cachedHash == 0) {
            this.cachedHash = this.getStringKey().hashCode();
            // Combines the key text and the options as stringKey.hashCode() * 31 +
            // options.hashCode().
            this.cachedHash = this.cachedHash * 31 + this.options.hashCode();
        }

        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return this.getStringKey();
    }
}

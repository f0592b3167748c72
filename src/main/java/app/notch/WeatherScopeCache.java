/*
 * Derives a cache key for weather data from the stored account and device identity plus five
 * variant values, and guards posted callbacks against stale requests. buildKey works only for an
 * even mark equal to the clock supplier's value; it serializes identity and variant as tagged
 * binary fields and returns their SHA-256 digest as lowercase hex. postIfCurrent also needs the
 * mark to equal the generation counter, and close bumps that counter so every earlier mark stops
 * matching.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

public final class WeatherScopeCache implements AutoCloseable {
    public static final Object LOCK = new Object();
    public final Context appContext;
    public final Executor executor;
    public final Handler handler;
    public final ClockSupplier timeSource;
    /**
     * Bumped on close, so marks taken before it no longer match in isCurrent.
     */
    public final AtomicLong generation;
    public volatile boolean closed;

    public WeatherScopeCache(final Context context, final Executor executor, final Handler handler, final ClockSupplier timeSource) {
        this.generation = new AtomicLong();
        Objects.requireNonNull(context);
        // Keeps only the application context, not the context passed in.
        final Context applicationContext = context.getApplicationContext();
        Objects.requireNonNull(applicationContext);
        this.appContext = applicationContext;
        this.executor = Objects.requireNonNull(executor);
        this.handler = handler;
        this.timeSource = timeSource;
    }

    /**
     * Missing strings come back as null and a missing version as 0; buildKey compares two such
     * maps with equals.
     */
    public static HashMap collectIdentity(final SharedPreferences prefs, final SharedPreferences deviceIdentityPrefs) {
        final HashMap map = new HashMap();
        map.put("user_id", prefs.getString("user_id", null));
        map.put("install_id_v2", prefs.getString("install_id_v2", null));
        map.put("device_identity_version", prefs.getInt("device_identity_version", 0));
        map.put("device_key_id", deviceIdentityPrefs.getString("device_key_id", null));
        return map;
    }

    /**
     * Each value starts with a tag byte: 0 for null, 1 for a string, 2 for a boolean and 3 for a
     * number. A number also writes its class name and text, so 1 and 1.0 give different bytes. A
     * string over 4096 chars, a NaN or infinite number, or any other type throws IOException.
     */
    public static void writeScopeValue(final DataOutputStream out, final Object value) throws IOException {
        if (value == null) {
            out.writeByte(0);
        } else if (value instanceof String) {
            final String s = (String) value;
            if (s.length() > 4096) {
                throw new IOException("Weather scope field limit");
            }
            out.writeByte(1);
            out.writeUTF(s);
        } else if (value instanceof Boolean) {
            out.writeByte(2);
            out.writeBoolean((boolean) value);
        } else if (value instanceof Number) {
            final double number = ((Number) value).doubleValue();
            if (!Double.isFinite(number)) {
                throw new IOException("Invalid weather scope");
            }
            out.writeByte(3);
            out.writeUTF(value.getClass().getName());
            out.writeUTF(value.toString());
        } else {
            throw new IOException("Invalid weather scope type");
        }
    }

    public final boolean isCurrent(final long mark, final long generation) {
        // The second parameter must be even and equal to the clock supplier's current value, and
        // mark must equal the generation counter; a closed cache matches nothing.
        return !this.closed && mark == this.generation.get() && (1L & generation) == 0x0L && generation == this.timeSource.getAsLong();
    }

    @Override
    public final void close() {
        this.closed = true;
        this.generation.incrementAndGet();
    }

    public final void postIfCurrent(final long mark, final long generation, final Runnable action) {
        if (this.isCurrent(mark, generation)) {
            // A kind 1 MismatchTask wraps the action with both values; it is posted only if they
            // are current at this moment.
            final MismatchTask task = new MismatchTask(this, mark, generation, action, 1);
            // Handler.post returns false when the looper is quitting, and the callback is then
            // dropped with a warning.
            if (!this.handler.post(task)) {
                Log.w("CookWeatherCache", "Snapshot callback rejected");
            }
        }
    }

    public final String buildKey(final long mark, final Object[] variant) throws IOException, NoSuchAlgorithmException {
        // Returns null unless mark is even, equals the clock supplier's value and exactly five
        // variant values are given.
        if ((0x1L & mark) != 0x0L || mark != this.timeSource.getAsLong() || variant.length != 5) {
            return null;
        }
        final Context appContext = this.appContext;
        final SharedPreferences prefs = appContext.getSharedPreferences("cook_online_membership", 0);
        final SharedPreferences deviceIdentityPrefs = appContext.getSharedPreferences("cook_pa_identity_v1", 0);
        final HashMap collectIdentity = collectIdentity(prefs, deviceIdentityPrefs);
        final HashMap collectIdentity2 = collectIdentity(prefs, deviceIdentityPrefs);
        // the identity is read twice so a concurrent change yields no key
        if (mark == this.timeSource.getAsLong() && collectIdentity.equals(collectIdentity2)) {
            final Object value = collectIdentity.get("user_id");
            final Object value2 = collectIdentity.get("install_id_v2");
            // Both ids must be present and not blank after trimming; the device key id may be
            // null.
            if (value != null && value2 != null && !String.valueOf(value).trim().isEmpty()) {
                if (!String.valueOf(value2).trim().isEmpty()) {
                    final ByteArrayOutputStream output = new ByteArrayOutputStream();
                    try (final DataOutputStream dataOutputStream = new DataOutputStream(output)) {
                        // The fixed label starts the stream, followed by the four identity fields
                        // in a fixed order and then the five variant values, so the same inputs
                        // always give the same bytes.
                        dataOutputStream.writeUTF("cook-weather-generic-cache-v1");
                        for (final String s : new String[] { "user_id", "install_id_v2", "device_identity_version", "device_key_id" }) {
                            writeScopeValue(dataOutputStream, collectIdentity.get(s));
                        }
                        final int length = variant.length;
                        int j = 0;
                        while (j < length) {
                            final Object o = variant[j];
                            writeScopeValue(dataOutputStream, o);
                            ++j;
                        }
                    }
                    // SHA-256 yields 32 bytes, so the key is always 64 hex characters.
                    final MessageDigest instance = MessageDigest.getInstance("SHA-256");
                    final byte[] array3 = instance.digest(output.toByteArray());
                    final StringBuilder sb = new StringBuilder(64);
                    final char[] charArray = "0123456789abcdef".toCharArray();
                    for (int length2 = array3.length, k = 0; k < length2; ++k) {
                        // Example: byte 0xAB gives n = 171; 171 >>> 4 = 10 picks 'a' and 171 & 0xF
                        // = 11 picks 'b'.
                        final int n = array3[k] & 0xFF;
                        sb.append(charArray[n >>> 4]);
                        sb.append(charArray[n & 0xF]);
                    }
                    return sb.toString();
                }
            }
        }
        // Also reached when the clock value changed during the identity reads or either id is
        // missing or blank.
        return null;
    }

}

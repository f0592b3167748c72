/*
 * Serialises a CurrentWeather into a versioned binary snapshot and writes it with AtomicFile into
 * the app's no-backup directory. The store turns key and args into a 64-hex-character name, and a
 * null name skips the write. Only provider 2 readings with positive saved and fetched times are
 * encoded; anything else throws the codec's invalid-format error. The bytes get a SHA-256 checksum
 * appended, must stay within 65536 bytes and parse back through WeatherSnapshotCodec.parse. They
 * are then written under WeatherScopeCache.LOCK only while the store still treats token and key as
 * current.
 */
package app.notch;

import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class WeatherSnapshotWriter2 implements ThrowingRunnable
{
    public final WeatherScopeCache store;
    /**
     * key and token are the pair passed to isCurrent before and after the file write.
     */
    public final long key;
    public final Object[] args;
    public final CurrentWeather settings;
    public final long savedAt;
    public final long token;
    
    public WeatherSnapshotWriter2(final WeatherScopeCache store, final long key, final Object[] args, final CurrentWeather settings, final long savedAt, final long token) {
        this.store = store;
        this.key = key;
        this.args = args;
        this.settings = settings;
        this.savedAt = savedAt;
        this.token = token;
    }
    
    @Override
    public final void run() {
        try {
            final WeatherScopeCache store = this.store;
            final long key = this.key;
            final Object[] args = this.args;
            final CurrentWeather settings = this.settings;
            final long savedAt = this.savedAt;
            final long token = this.token;
            final String buildKey = store.buildKey(key, args);
            // A null name from the store ends the task quietly, with no error and no file change.
            if (buildKey == null) {
                return;
            }
            Objects.requireNonNull(settings);
            // The name must be exactly 64 lowercase hex characters, so an uppercase or shorter
            // name fails here.
            if (!buildKey.matches("[a-f0-9]{64}")) {
                throw WeatherSnapshotCodec.invalidFormat();
            }
            // Only provider 2 with positive savedAt and fetchedAt is encoded; savedAt 0 or
            // fetchedAt -1, for example, falls through to the invalid-format throw at the end.
            if (settings.provider == 2 && savedAt > 0L) {
                final long fetchedAt = settings.fetchedAt;
                if (fetchedAt > 0L) {
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    try (DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream)) {
                        // header magic and format version
                        dataOutputStream.writeInt(1129797425);
                        dataOutputStream.writeInt(2);
                        // The name is written into the payload, which lets the parse check below
                        // compare it with the name it is given.
                        dataOutputStream.writeUTF(buildKey);
                        dataOutputStream.writeLong(savedAt);
                        // The number after each optional string is a limit handed to the codec,
                        // e.g. 256 for the city name and 2048 for the region.
                        WeatherSnapshotCodec.writeOptionalString(dataOutputStream, settings.cityName, 256);
                        WeatherSnapshotCodec.writeOptionalString(dataOutputStream, settings.regionName, 2048);
                        WeatherSnapshotCodec.writeOptionalDouble(dataOutputStream, settings.latitude);
                        WeatherSnapshotCodec.writeOptionalDouble(dataOutputStream, settings.longitude);
                        dataOutputStream.writeDouble(settings.temperature);
                        final Integer humidity = settings.weatherCode;
                        // Nullable numbers use a presence flag followed by the value only when
                        // present, so a null weather code costs one byte.
                        dataOutputStream.writeBoolean(humidity != null);
                        if (humidity != null) {
                            dataOutputStream.writeInt((int)humidity);
                        }
                        final Boolean daytime = settings.daytime;
                        // A nullable Boolean becomes one byte: -1 for null, 1 for true and 0 for
                        // false.
                        dataOutputStream.writeByte(daytime == null ? -1 : daytime ? 1 : 0);
                        dataOutputStream.writeBoolean(settings.fallback);
                        final int provider = settings.provider;
                        String providerName;
                        if (provider != 1) {
                            if (provider != 2) {
                                throw null;
                            }
                            providerName = "OPEN_METEO";
                        }
                        else {
                            providerName = "XIAOMI_PROVIDER";
                        }
                        // Enum-like ints are written as name strings, not numbers.
                        dataOutputStream.writeUTF(providerName);
                        final int locationSource = settings.locationSource;
                        String locationSourceName;
                        if (locationSource == 1) {
                            locationSourceName = "OEM";
                        }
                        else if (locationSource == 2) {
                            locationSourceName = "MANUAL_CITY";
                        }
                        else if (locationSource == 3) {
                            locationSourceName = "GPS";
                        }
                        else if (locationSource == 4) {
                            locationSourceName = "STALE_GPS";
                        }
                        else if (locationSource == 5) {
                            locationSourceName = "SUCCESS_CACHE";
                        }
                        else {
                            // A locationSource outside 1 to 5 throws NullPointerException through
                            // throw null, and the outer catch rethrows it.
                            throw null;
                        }
                        dataOutputStream.writeUTF(locationSourceName);
                        dataOutputStream.writeLong(fetchedAt);
                        WeatherSnapshotCodec.writeOptionalString(dataOutputStream, settings.updatedAt, 64);
                        WeatherSnapshotCodec.writeOptionalString(dataOutputStream, settings.iconName, 128);
                        final Long observedAt = settings.observedAt;
                        dataOutputStream.writeBoolean(observedAt != null);
                        if (observedAt != null) {
                            dataOutputStream.writeLong((long)observedAt);
                        }
                        WeatherSnapshotCodec.writeOptionalDouble(dataOutputStream, settings.visibility);
                        WeatherSnapshotCodec.writeOptionalString(dataOutputStream, settings.timezone, 32);
                        final WeatherForecast forecast = settings.forecast;
                        dataOutputStream.writeBoolean(forecast != null);
                        if (forecast != null) {
                            final List ownerList = (List)forecast.owner;
                            final List itemList = (List)forecast.items;
                            // More than 72 items or 4 daily entries is rejected; the partly filled
                            // buffer is dropped with the throw, and the file is untouched.
                            if (itemList.size() > 72 || ownerList.size() > 4) {
                                throw WeatherSnapshotCodec.invalidFormat();
                            }
                            dataOutputStream.writeInt(forecast.kind);
                            WeatherSnapshotCodec.writeOptionalString(dataOutputStream, (String)forecast.label, 128);
                            // Each list is preceded by its count, so a reader knows how many
                            // records follow; items are written before daily entries.
                            dataOutputStream.writeInt(itemList.size());
                            for (final PresentationSpec presentationSpec : (List<PresentationSpec>) itemList) {
                                dataOutputStream.writeInt(presentationSpec.kind);
                                WeatherSnapshotCodec.writeOptionalString(dataOutputStream, presentationSpec.label, 64);
                                WeatherSnapshotCodec.writeOptionalDouble(dataOutputStream, presentationSpec.gain);
                                final Integer value = presentationSpec.count;
                                dataOutputStream.writeBoolean(value != null);
                                if (value != null) {
                                    dataOutputStream.writeInt((int)value);
                                }
                                final Boolean enabled = presentationSpec.enabled;
                                dataOutputStream.writeByte(enabled == null ? -1 : enabled ? 1 : 0);
                                WeatherSnapshotCodec.writeOptionalDouble(dataOutputStream, presentationSpec.ratio);
                                WeatherSnapshotCodec.writeOptionalString(dataOutputStream, presentationSpec.tag, 32);
                                WeatherSnapshotCodec.writeOptionalDouble(dataOutputStream, presentationSpec.offset);
                                final int mode = presentationSpec.mode;
                                String modeName;
                                // Item mode 1 is stored as WMO and mode 2 as XIAOMI, and any other
                                // mode throws.
                                if (mode != 1) {
                                    if (mode != 2) {
                                        throw null;
                                    }
                                    modeName = "XIAOMI";
                                }
                                else {
                                    modeName = "WMO";
                                }
                                dataOutputStream.writeUTF(modeName);
                            }
                            dataOutputStream.writeInt(ownerList.size());
                            for (final DailyEntry dailyEntry : (List<DailyEntry>) ownerList) {
                                dataOutputStream.writeInt(dailyEntry.dayIndex);
                                WeatherSnapshotCodec.writeOptionalString(dataOutputStream, dailyEntry.date, 32);
                                WeatherSnapshotCodec.writeOptionalString(dataOutputStream, dailyEntry.startTime, 64);
                                WeatherSnapshotCodec.writeOptionalString(dataOutputStream, dailyEntry.endTime, 64);
                            }
                        }
                    }
                    // The buffer is read after the try-with-resources has closed the stream, so
                    // every byte written above is included.
                    final byte[] byteArray = byteArrayOutputStream.toByteArray();
                    byte[] digest;
                    try {
                        digest = MessageDigest.getInstance("SHA-256").digest(byteArray);
                    }
                    catch (NoSuchAlgorithmException ex) {
                        // A missing SHA-256 provider becomes an IOException, which the outer catch
                        // passes on unchanged.
                        throw new IOException("Weather snapshot checksum unavailable");
                    }
                    // payload followed by its SHA-256 checksum
                    final byte[] copy = Arrays.copyOf(byteArray, byteArray.length + digest.length);
                    System.arraycopy(digest, 0, copy, byteArray.length, digest.length);
                    // The 65536-byte limit counts the checksum too, and a round-trip parse that
                    // returns null also rejects the bytes before the file is touched.
                    if (copy.length > 65536 || WeatherSnapshotCodec.parse(buildKey, copy) == null) {
                        throw WeatherSnapshotCodec.invalidFormat();
                    }
                    synchronized (WeatherScopeCache.LOCK) {
                        // isCurrent is checked under the lock before the file is opened and again
                        // after the bytes are written. If the token or key went stale in between,
                        // failWrite drops the new data and the previous file stays.
                        if (store.isCurrent(token, key)) {
                            // AtomicFile keeps the previous snapshot until finishWrite commits the
                            // new bytes, so readers never see a half-written file.
                            final AtomicFile atomicFile = new AtomicFile(new File(store.appContext.getNoBackupFilesDir(), "cook-weather-snapshot-v1.bin"));
                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = atomicFile.startWrite();
                                fileOutputStream.write(copy);
                                if (store.isCurrent(token, key)) {
                                    atomicFile.finishWrite(fileOutputStream);
                                    return;
                                }
                                atomicFile.failWrite(fileOutputStream);
                                return;
                            }
                            catch (Throwable t) {
                                // Any failure during the write abandons the partial data before
                                // the throwable is rethrown; a failure in startWrite has no stream
                                // to abandon.
                                if (fileOutputStream != null) {
                                    atomicFile.failWrite(fileOutputStream);
                                }
                                throw t;
                            }
                        }
                    }
                    return;
                }
            }
            throw WeatherSnapshotCodec.invalidFormat();
        }
        catch (Throwable thrown) {
            // Every failure, including the IOException and the codec errors, leaves run with its
            // original type through rethrow.
            throw rethrow(thrown);
        }
    }
    
    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}

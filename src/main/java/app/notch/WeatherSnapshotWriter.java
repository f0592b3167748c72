/*
 * Holds the values for two callbacks. onToggled turns one live alert on in a LiveAlertsSession
 * when the session and request still match, and only on a switch to enabled. run loads the stored
 * weather snapshot for a built key under a shared lock, with a size cap. It then posts the parsed
 * result, or null, to the listener if the request is still current.
 */
package app.notch;

import android.app.Activity;
import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.function.Consumer;

/**
 * One holder serves two entry points, and the fields are cast differently in each. onToggled
 * treats source as a NotchBinding. run treats source as the cache, context as key parts and
 * payload as the listener.
 */
public final class WeatherSnapshotWriter implements ToggleListener2, ThrowingRunnable {
    public final Object source;
    public final long requestId;
    public final Object context;
    public final long generation;
    public final Object payload;

    public WeatherSnapshotWriter(Object source, long requestId, Object context, long generation, Object payload) {
        this.source = source;
        this.requestId = requestId;
        this.context = context;
        this.generation = generation;
        this.payload = payload;
    }

    @Override
    public void onToggled(boolean enabled) {
        LiveAlertsSession fXStyleSettingsSession = (LiveAlertsSession) ((NotchBinding) this.source).secondary;
        // A toggle from an older session generation is ignored.
        if (fXStyleSettingsSession.generation != this.requestId) {
            return;
        }
        if (fXStyleSettingsSession.isSessionValid((Activity) this.context, this.generation)) {
            if (enabled) {
                // Switching off does nothing here. Switching on also needs the audio-recording
                // permission and live alerts to be ready.
                if (CookPagePermissions2.hasAllPermissions(fXStyleSettingsSession.activity, new String[]{"android.permission.RECORD_AUDIO"}) && ActivityPolicy.isLiveAlertsReady((Activity) this.context)) {
                    AlertConfig currentConfig = (AlertConfig) fXStyleSettingsSession.alertHost.stateListener;
                    AlertConfig fXStyleSettingsConfig = currentConfig.withAlert((SwitchId) this.payload, true);
                    // applyConfig receives both the old and the new config before the views are
                    // redrawn from the new one.
                    fXStyleSettingsSession.applyConfig(currentConfig, fXStyleSettingsConfig);
                    fXStyleSettingsSession.alertHost.updateViews(fXStyleSettingsConfig);
                }
            }
        }
    }

    @Override
    public void run() throws IOException, NoSuchAlgorithmException {
        WeatherScopeCache weatherCache = (WeatherScopeCache) source;
        Consumer listener = (Consumer) payload;
        // A null key skips the file entirely, but the listener is still posted a null snapshot
        // below.
        String snapshotKey = weatherCache.buildKey(requestId, (Object[]) context);
        WeatherSnapshotCodec snapshot = null;
        if (snapshotKey != null) {
            synchronized (WeatherScopeCache.LOCK) {
                // Checked inside the lock, so a request that became stale before reading returns
                // without posting anything.
                if (!weatherCache.isCurrent(generation, requestId)) {
                    return;
                }
                // AtomicFile reads the last committed version of the snapshot file in the
                // no-backup directory.
                AtomicFile atomicFile = new AtomicFile(new File(weatherCache.appContext.getNoBackupFilesDir(), "cook-weather-snapshot-v1.bin"));
                try (FileInputStream input = atomicFile.openRead();
                     ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                    byte[] data = new byte[4096];
                    int read;
                    while ((read = input.read(data)) != -1) {
                        // The file is capped at 65536 bytes. For example, 63488 bytes already read
                        // plus a 4096-byte chunk gives 67584, which throws. That IOException
                        // escapes run, so the listener gets nothing.
                        if (output.size() + read > 65536) {
                            throw new IOException("Weather snapshot size limit");
                        }
                        output.write(data, 0, read);
                    }
                    snapshot = WeatherSnapshotCodec.parse(snapshotKey, output.toByteArray());
                } catch (FileNotFoundException expected) {
                    // No snapshot has been stored yet.
                }
            }
        }
        // The currency check is repeated before posting, because the request may have gone stale
        // while the file was being read.
        weatherCache.postIfCurrent(generation, requestId, new ConsumerRunnable2(listener, snapshot, 27));
    }
}

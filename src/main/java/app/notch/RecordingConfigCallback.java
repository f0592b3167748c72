package app.notch;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import java.util.List;

/**
 * Forwards audio recording changes to the privacy indicator's camera monitor, tagged with the
 * generation this callback was registered for.
 */
public final class RecordingConfigCallback extends AudioManager.AudioRecordingCallback {
    public final CameraMonitor monitor;
    public final long generation;

    public RecordingConfigCallback(CameraMonitor monitor, long generation) {
        this.monitor = monitor;
        this.generation = generation;
    }

    @Override
    public final void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        monitor.onRecordingConfigurationsChanged(generation, configs);
    }
}

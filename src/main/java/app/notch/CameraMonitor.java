package app.notch;

import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * The privacy source: which cameras are in use (camera availability callbacks) and whether
 * anything records audio (recording configuration callbacks). A camera or microphone that goes
 * idle keeps its dot for RELEASE_DELAY_MS, so a short gap does not make it blink. Callbacks carry
 * the generation they were registered for; close() bumps it, so late callbacks are ignored. A
 * camera in use while the device is locked starts the bound face-unlock episode. Main thread only.
 */
public final class CameraMonitor implements AutoCloseable {
    public static final long RELEASE_DELAY_MS = 1000L;

    public final IslandContext island;
    public final Handler handler;
    public long generation;
    public boolean started;
    public boolean closed;
    /** Told (generation, started) when the source starts; may be null. */
    public BiConsumer<Long, Boolean> stateListener;
    /** The face-unlock controller bound to this source (FaceUnlockController sets and clears it). */
    public FaceUnlockController episode;

    public CameraManager cameraManager;
    public CameraAvailabilityListener availabilityCallback;
    public boolean cameraCallbackRegistered;
    /** Camera id to whether it is in use (unavailable); null until its first callback. */
    public final Map<String, Boolean> cameraStates = new HashMap<>();
    /** Physical cameras not listed as logical ones. */
    public final Set<String> physicalCameraIds = new HashSet<>();
    /** Any camera in use, from the callbacks; null when unknown. */
    public Boolean cameraState;
    /** The camera state to commit once the release delay ran out. */
    public Boolean nextFrame;
    /** The camera state the dot shows. */
    public Boolean committedFrame;
    public DeferredStateRunnable pendingFrame;

    public AudioManager audioManager;
    public RecordingConfigCallback recordingCallback;
    public boolean recordingCallbackRegistered;
    /** Any active recording, from the callbacks; null when unknown. */
    public Boolean recordingState;
    /** The microphone state the dot shows. */
    public Boolean ready;
    public DeferredStateRunnable pendingLabel;

    public CameraMonitor(IslandContext island) {
        this.island = island;
        this.handler = island.mainHandler;
    }

    public static void checkAttached() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Camera monitor requires Main");
        }
    }

    public boolean isCurrent(long token) {
        return !closed && token == generation;
    }

    public void notifyListener(long token, boolean active) {
        BiConsumer<Long, Boolean> listener = stateListener;
        if (listener != null && isCurrent(token)) {
            listener.accept(token, active);
        }
    }

    /** A camera became available (unavailable false) or went into use (true). */
    public static void onAvailabilityChanged(CameraMonitor monitor, long token, String cameraId,
            boolean unavailable) {
        checkAttached();
        if (!monitor.isCurrent(token)) {
            return;
        }
        monitor.cameraStates.put(cameraId, unavailable);
        boolean inUse = monitor.cameraStates.containsValue(Boolean.TRUE);
        monitor.cameraState = inUse;
        monitor.nextFrame = inUse;
        if (inUse) {
            if (monitor.pendingFrame != null) {
                monitor.handler.removeCallbacks(monitor.pendingFrame);
                monitor.pendingFrame = null;
            }
            monitor.committedFrame = Boolean.TRUE;
            monitor.refresh();
        } else if (Boolean.TRUE.equals(monitor.committedFrame)) {
            if (monitor.pendingFrame == null) {
                monitor.pendingFrame = new DeferredStateRunnable(monitor, token, 0);
                monitor.handler.postDelayed(monitor.pendingFrame, RELEASE_DELAY_MS);
            }
        } else {
            monitor.committedFrame = Boolean.FALSE;
            monitor.refresh();
        }
    }

    /** The active recordings changed; an empty list means nothing records. */
    public void onRecordingConfigurationsChanged(long token, List<AudioRecordingConfiguration> configs) {
        checkAttached();
        if (!isCurrent(token)) {
            return;
        }
        boolean recording = configs != null && !configs.isEmpty();
        recordingState = recording;
        if (recording) {
            if (pendingLabel != null) {
                handler.removeCallbacks(pendingLabel);
                pendingLabel = null;
            }
            ready = Boolean.TRUE;
            refresh();
        } else if (Boolean.TRUE.equals(ready)) {
            if (pendingLabel == null) {
                pendingLabel = new DeferredStateRunnable(this, token, 1);
                handler.postDelayed(pendingLabel, RELEASE_DELAY_MS);
            }
        } else {
            ready = Boolean.FALSE;
            refresh();
        }
    }

    /** Publishes the committed states: the privacy dots redraw, and a camera in use while locked starts face unlock. */
    public void refresh() {
        checkAttached();
        if (closed) {
            return;
        }
        PrivacyIndicatorPresenter dots = island.clockOwner;
        if (dots != null) {
            dots.refreshIndicators();
        }
        FaceUnlockController faceUnlock = episode;
        if (faceUnlock != null && Boolean.TRUE.equals(committedFrame) && island.isDeviceLocked()) {
            faceUnlock.startEpisode();
        }
    }

    @Override
    public void close() {
        checkAttached();
        if (closed) {
            return;
        }
        closed = true;
        generation++;
        handler.removeCallbacks(pendingFrame);
        handler.removeCallbacks(pendingLabel);
        pendingFrame = null;
        pendingLabel = null;
        RuntimeException failure = null;
        if (cameraCallbackRegistered) {
            try {
                cameraManager.unregisterAvailabilityCallback(availabilityCallback);
                cameraCallbackRegistered = false;
            } catch (RuntimeException e) {
                failure = e;
            }
        }
        if (recordingCallbackRegistered) {
            try {
                audioManager.unregisterAudioRecordingCallback(recordingCallback);
                recordingCallbackRegistered = false;
            } catch (RuntimeException e) {
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        availabilityCallback = null;
        recordingCallback = null;
        if (failure != null) {
            throw failure;
        }
    }
}

package app.notch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Microphone loudness for the voice island glow. A capture thread (MultiTaskRunnable kind 6) reads
 * 1024-sample blocks, windows them with hammingWindow and keeps the smoothed level; the glow reads
 * fallbackAmplitude, the level scaled by hammingAlpha (the glass intensity).
 */
public final class AmplitudeMeter {
    public final Context context;
    public final float[] hammingWindow = new float[1024];
    public float hammingAlpha = 1.0f;
    public volatile boolean recording;
    public volatile AudioRecord recorder;
    public float level;
    public volatile float fallbackAmplitude;
    public Thread captureThread;

    public AmplitudeMeter(Context context) {
        this.context = context;
        int n = hammingWindow.length;
        for (int i = 0; i < n; i++) {
            hammingWindow[i] = (float) (0.54d - 0.46d * Math.cos(2.0d * Math.PI * i / (n - 1)));
        }
    }

    public static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /** Starts reading the microphone; does nothing while already recording or without RECORD_AUDIO. */
    public void startCapture() {
        if (recording
                || context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int sampleRate = 44100;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            Log.w("CookSiriAudio", "AudioRecord buffer unavailable: " + minBufferSize);
            return;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 2048));
            record.startRecording();
        } catch (RuntimeException e) {
            Log.w("CookSiriAudio", "audio amplitude capture not started", e);
            if (record != null) {
                record.release();
            }
            return;
        }
        recorder = record;
        level = 0.0f;
        recording = true;
        captureThread = new Thread(new MultiTaskRunnable(this, 6), "CookSiriAudio");
        captureThread.start();
    }

    /** Ends the capture; the capture thread stops the recorder when its loop sees the flag. */
    public void stop() {
        recording = false;
        fallbackAmplitude = 0.0f;
        Thread thread = captureThread;
        captureThread = null;
        if (thread == null) {
            stopRecorder();
        }
    }

    public synchronized void stopRecorder() {
        AudioRecord record = recorder;
        recorder = null;
        if (record == null) {
            return;
        }
        try {
            record.stop();
        } catch (RuntimeException ignored) {
        }
        record.release();
    }

    /** The current glow amplitude, 0 when nothing is captured. */
    public float getSimulatedAmplitude() {
        return fallbackAmplitude;
    }
}

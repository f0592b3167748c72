/*
 * Captures microphone audio as 44.1 kHz mono 16-bit PCM and drives two waveform views while
 * recording, all on the main thread. startRecording builds an AudioRecord using the minimum buffer
 * size computed at construction, starts it, unpauses both views and posts the update task to the
 * main handler. close removes that task, pauses the views, then stops and releases the recorder.
 * Both methods throw IllegalStateException when called from a thread other than the main looper's.
 */
package app.notch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zentenix.notchscreenview.customviews.VoiceWaveformView;

import java.util.Objects;

public final class WaveformRecorder implements AutoCloseable {
  public final Handler handler;
  public final Context context;
  public final VoiceWaveformView leftWaveform;
  public final VoiceWaveformView rightWaveform;
  public final int minBufferSize;
  public final DelayedRunnable updateTask;
  public final ActionConsumer listener;
  public AudioRecord audioRecord;
  public boolean recording;

  public WaveformRecorder(
      Context context,
      VoiceWaveformView leftWaveform,
      VoiceWaveformView rightWaveform,
      ActionConsumer listener) {
    // Bound to the main looper, the same thread that checkMainThread requires, so the update task
    // runs there too.
    this.handler = new Handler(Looper.getMainLooper());
    // Computed once. A zero or negative result makes startRecording throw instead of building a
    // recorder.
    this.minBufferSize =
        AudioRecord.getMinBufferSize(
            44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    this.updateTask = new DelayedRunnable(this, 18);
    this.context = Objects.requireNonNull(context);
    this.leftWaveform = leftWaveform;
    this.rightWaveform = Objects.requireNonNull(rightWaveform);
    this.listener = listener;
  }

  public static void checkMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Recording waveform requires Main");
    }
  }

  public void startRecording() {
    checkMainThread();
    // Calling again while recording, or without RECORD_AUDIO granted, returns silently rather than
    // throwing.
    if (recording
        || context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    if (minBufferSize <= 0) {
      throw new IllegalStateException("Original recording AudioRecord buffer unavailable: " + minBufferSize);
    }
    AudioRecord value =
        new AudioRecord(
            MediaRecorder.AudioSource.MIC,
            44100,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            minBufferSize);
    // Stored before start so the failure path can reach the recorder through the field.
    audioRecord = value;
    try {
      value.startRecording();
      recording = true;
      leftWaveform.setPaused(false);
      rightWaveform.setPaused(false);
      handler.post(updateTask);
    } catch (RuntimeException startFailure) {
      // On a start failure the recorder is released and the field cleared, so a later call builds
      // a fresh one. A release failure is added as suppressed to the original exception, which is
      // rethrown.
      AudioRecord started = audioRecord;
      audioRecord = null;
      recording = false;
      try {
        started.release();
      } catch (RuntimeException releaseFailure) {
        startFailure.addSuppressed(releaseFailure);
      }
      throw startFailure;
    }
  }

  @Override
  public void close() {
    checkMainThread();
    // The task is removed first so no pending update runs after the recorder is released.
    handler.removeCallbacks(updateTask);
    recording = false;
    leftWaveform.setPaused(true);
    rightWaveform.setPaused(true);
    AudioRecord value = audioRecord;
    // The field is cleared before stopping, so a repeated close finds null and returns after
    // pausing the views.
    audioRecord = null;
    if (value == null) return;
    RuntimeException release = null;
    try {
      // stop() is called only while the recorder is recording, and release() runs even if stop
      // threw. The first failure is thrown after both steps, with any later one suppressed.
      if (value.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) value.stop();
    } catch (RuntimeException stopFailure) {
      release = stopFailure;
    }
    try {
      value.release();
    } catch (RuntimeException releaseFailure) {
      if (release == null) {
        release = releaseFailure;
      } else {
        release.addSuppressed(releaseFailure);
      }
    }
    if (release != null) throw release;
  }
}

/*
 * Controls the voice-recording indicator in the notch. It covers a small layout with time text, a
 * waveform view and a Lottie animation, plus a big page reached through the RecordingPage
 * viewBinder. startSession creates RecordingTask objects tracked in activeTasks, showTime writes
 * the elapsed time, and startWaveform starts either a live WaveformRecorder or the Lottie
 * fallback. reset returns the views and per-recording fields to idle. close runs reset once, then
 * cancels every tracked task and closes the page; after that, closed makes later close calls
 * no-ops and isActive false.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.PendingIntent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.customviews.VoiceWaveformView;
import com.telrevia.cook.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.function.Consumer;

public final class RecordingOwner implements AutoCloseable {
   /**
    * Its updating flag decides whether showTime also writes to the big page, and reset clears it
    * first.
    */
   public final StopButtonFinder lock = new StopButtonFinder(true);
   /**
    * Holds every task started by startSession until close cancels it.
    */
   public final HashSet<RecordingTask> activeTasks = new HashSet();
   public final NativeScene host;
   public final Handler handler;
   public final RecordingPage viewBinder;
   public volatile boolean closed;
   public String lastText;
   /**
    * Cancelled and cleared by cancelPending, which reset calls.
    */
   public RecordingTask pendingTask;
   public int tickCount;
   public long startMillis;
   public boolean hasVoice;
   public Notification.Action action;
   public PendingIntent contentIntent;
   public final TaggedHolder sessionFactory;
   public final NotifActionHandler speechRecognizer;
   /**
    * The live waveform recorder; it is null when none is running, and stopAnimations and
    * startWaveform clear it before closing the old one.
    */
   public WaveformRecorder speechSession;
   public boolean paused;
   public static final HashMap<String, Object> waveformCache = new HashMap();
   public static final HashMap<String, Object> lottieCache = new HashMap();

   public RecordingOwner(NativeScene host, Handler handler) {
      this.host = host;
      this.handler = handler;
      AccessibilityService service = host.service;
      NotchSettings prefs = host.prefs;
      this.sessionFactory = new TaggedHolder(service, prefs);
      RecordingPanel panel = RecordingPanel.VOICE;
      this.viewBinder = new RecordingPage(host, handler, panel, this.lock);
      // The speech recognizer gets its own flag supplier and an error forwarder bound to the host.
      FeatureFlagSupplier flagSupplier = new FeatureFlagSupplier(this, 11);
      ErrorForwarder2 errorForwarder = new ErrorForwarder2(host, 0);
      service = host.service;
      this.speechRecognizer = new NotifActionHandler(service, flagSupplier, errorForwarder, 1);
   }

   public final void cancelPending() {
      RecordingTask task = this.pendingTask;
      if (task != null) {
         task.cancel();
         this.pendingTask = null;
      }

   }

   public final void runWhenIdle(RecordingTask task, Runnable runnable) {
      RecordingPage page = this.viewBinder;
      // Wait for the big page to finish when it is currently shown
      if (page.host.state.expandedSlot(page.stateHolder.stateType).visibility == View.VISIBLE) {
         View bigView = page.secondaryView;
         if (bigView != null && bigView.getVisibility() == View.VISIBLE) {
            task.subscribe(new RecordingSource(this, task, 5), new RunnableConsumer2(8, runnable));
            return;
         }
      }

      // Reached when the big page is not showing, so runnable runs at once on the calling thread.
      runnable.run();
   }

   @Override
   public final void close() {
      // The closed check makes close idempotent. The finally blocks still cancel the tasks and
      // close the page if reset throws, and that exception then propagates.
      if (!this.closed) {
         try {
            this.reset();
         } finally {
            this.closed = true;

            try {
               // Iterating a copy keeps the loop valid even if cancelling a task changes
               // activeTasks.
               Iterator iterator = new HashSet(this.activeTasks).iterator();

               while(iterator.hasNext()) {
                  RecordingTask task = (RecordingTask)iterator.next();
                  task.cancel();
               }

               this.activeTasks.clear();
            } finally {
               this.viewBinder.close();
            }
         }
      }
   }

   /**
    * True only while the owner is not closed and the host reports its service active.
    */
   public final boolean isActive() {
      if (!this.closed) {
         NativeScene scene = this.host;
         if (scene.isActiveService(scene.service)) {
            return true;
         }
      }

      return false;
   }

   public final void startSession(Consumer consumer) {
      // A one-element array lets the dispatcher, which is built before the task, reach the task
      // once it is stored in taskRef[0].
      RecordingTask[] taskRef = new RecordingTask[]{null};
      FeatureFlagSupplier flagSupplier = new FeatureFlagSupplier(this, 11);
      CallbackDispatcher2 dispatcher = new CallbackDispatcher2(this, 5, taskRef);
      Handler handler = this.handler;
      NativeScene scene = this.host;
      RecordingTask task = new RecordingTask(scene, handler, flagSupplier, dispatcher);
      taskRef[0] = task;
      this.activeTasks.add(task);
      // The task is tracked before it starts, so close can cancel it at any point.
      task.runSafely(new ConsumerRunnable(consumer, task, 2));
   }

   public final void stopAnimations() {
      RuntimeException failure = null;

      try {
         WaveformRecorder session = this.speechSession;
         // The field is cleared before close, so a recorder that throws on close is not kept. Its
         // failure is held until all three animations are paused, then rethrown.
         this.speechSession = null;
         if (session != null) {
            session.close();
         }
      } catch (RuntimeException e) {
         failure = e;
      }

      LottieAnimationView smallWave = this.getSmallWaveLottie();
      LottieAnimationView bigWave = (LottieAnimationView)this.viewBinder.findViewSafe(R.id.vrBigWaveLottie);
      LottieAnimationView bigDot = (LottieAnimationView)this.viewBinder.findViewSafe(R.id.vrBigDotLottie);
      if (smallWave != null) {
         smallWave.pauseAnimation();
      }

      if (bigWave != null) {
         bigWave.pauseAnimation();
      }

      if (bigDot != null) {
         bigDot.pauseAnimation();
      }

      if (failure != null) {
         throw failure;
      }
   }

   public final void showTime(String time, boolean show) {
      TextView timeView = this.getSmallTimeView();
      // show only ever makes the time visible; false leaves the current visibility as it is and
      // just updates the text.
      if (show) {
         timeView.setVisibility(View.VISIBLE);
      }

      String text = TimeTextUtils.normalizeTime(time);
      timeView.setText(text);
      // The big page's time and stop button are touched only while lock.updating is set.
      if (this.lock.updating) {
         if (show) {
            this.viewBinder.setVisibilityById(R.id.btnStopVoiceRecord, true);
            this.viewBinder.setVisibilityById(R.id.textVoiceRecordTime, true);
         }

         this.viewBinder.setTextById(R.id.textVoiceRecordTime, text);
      }

   }

   public final void reset() {
      this.lock.reset();
      this.getSmallTimeView().setText("0:00");
      this.viewBinder.setTextById(R.id.textVoiceRecordTime, "0:00");
      this.getSmallTimeView().setVisibility(View.INVISIBLE);
      this.viewBinder.setVisibilityById(R.id.textVoiceRecordTime, false);
      // A failure from stopAnimations is saved and rethrown only after every later cleanup step,
      // so the views still end up reset.
      RuntimeException failure = null;

      try {
         this.stopAnimations();
      } catch (RuntimeException e) {
         failure = e;
      }

      NativeScene scene = this.host;
      VoiceWaveformView smallWave = (VoiceWaveformView)scene.views.realSmallLayout.findViewById(R.id.vrSmallWaveView);
      VoiceWaveformView bigWave = (VoiceWaveformView)this.viewBinder.findViewSafe(R.id.vrBigWaveView);
      if (smallWave != null) {
         smallWave.amplitudes.clear();
         smallWave.invalidate();
      }

      if (bigWave != null) {
         bigWave.amplitudes.clear();
         bigWave.invalidate();
      }

      this.cancelPending();
      this.lastText = null;
      this.tickCount = 0;
      this.startMillis = 0L;
      this.hasVoice = false;
      this.action = null;
      LottieAnimationView[] lotties = new LottieAnimationView[]{this.getSmallWaveLottie(), (LottieAnimationView)this.viewBinder.findViewSafe(R.id.vrBigWaveLottie), (LottieAnimationView)this.viewBinder.findViewSafe(R.id.vrBigDotLottie)};

      // Each animation is both cancelled and cleared, and null entries are skipped.
      for(int i = 0; i < 3; ++i) {
         LottieAnimationView lottie = lotties[i];
         if (lottie != null) {
            lottie.cancelAnimation();
            lottie.clearAnimation();
         }
      }

      this.getSmallWaveLottie().setVisibility(View.GONE);
      ((VoiceWaveformView)this.host.views.realSmallLayout.findViewById(R.id.vrSmallWaveView)).setVisibility(View.GONE);
      this.viewBinder.setVisibilityById(R.id.vrBigWaveLottie, false);
      this.viewBinder.setVisibilityById(R.id.liner_Big_waveLayout, false);
      FrameLayout remoteFrame = (FrameLayout)this.viewBinder.findViewSafe(R.id.frameVoiceRecordRemote);
      if (remoteFrame != null) {
         remoteFrame.removeAllViews();
      }

      if (failure != null) {
         throw failure;
      }
   }

   public final LottieAnimationView getSmallWaveLottie() {
      return (LottieAnimationView)this.host.views.realSmallLayout.findViewById(R.id.vrSmallWaveLottie);
   }

   public final TextView getSmallTimeView() {
      return (TextView)this.host.views.realSmallLayout.findViewById(R.id.vr_text_smallTime);
   }

   public final void startWaveform() {
      WaveformRecorder current = this.speechSession;
      if (current != null) {
         // A recorder that is still recording makes this call a no-op, so repeated calls do not
         // restart capture.
         WaveformRecorder.checkMainThread();
         if (current.recording) {
            return;
         }
      }

      WaveformRecorder previous = this.speechSession;
      this.speechSession = null;
      if (previous != null) {
         previous.close();
      }

      LottieAnimationView smallLottie = this.getSmallWaveLottie();
      LottieAnimationView bigLottie = (LottieAnimationView)this.viewBinder.findViewSafe(R.id.vrBigWaveLottie);
      LottieAnimationView bigDot = (LottieAnimationView)this.viewBinder.findViewSafe(R.id.vrBigDotLottie);
      VoiceWaveformView smallWave = (VoiceWaveformView)this.host.views.realSmallLayout.findViewById(R.id.vrSmallWaveView);
      VoiceWaveformView bigWave = (VoiceWaveformView)this.viewBinder.findViewSafe(R.id.vrBigWaveView);
      // Android 11 (API R) and later use the live waveform views and the big dot animation. Older
      // versions hide the waveform layout and play the two Lottie waves instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         smallLottie.setVisibility(View.GONE);
         bigLottie.setVisibility(View.GONE);
         this.viewBinder.setVisibilityById(R.id.liner_Big_waveLayout, true);
         smallWave.setVisibility(View.VISIBLE);
         bigDot.playAnimation();
         WaveformRecorder recorder = new WaveformRecorder(this.host.service, smallWave, bigWave, new ActionConsumer(this, 3));
         this.speechSession = recorder;

         try {
            recorder.startRecording();
         } catch (RuntimeException e) {
            // On a failed start the animations are stopped, any failure from that is attached as
            // suppressed to the original exception, and the original is rethrown.
            try {
               this.stopAnimations();
            } catch (RuntimeException suppressed) {
               e.addSuppressed(suppressed);
            }

            throw e;
         }
      } else {
         this.viewBinder.setVisibilityById(R.id.liner_Big_waveLayout, false);
         smallWave.setVisibility(View.GONE);
         smallLottie.setVisibility(View.VISIBLE);
         bigLottie.setVisibility(View.VISIBLE);
         smallLottie.playAnimation();
         bigLottie.playAnimation();
      }
   }
}

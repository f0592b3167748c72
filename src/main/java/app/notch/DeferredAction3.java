/*
 * Deferred Runnable whose mode picks one of three jobs over the same six fields. Mode 0 presents a
 * notch scroller unless this is the current host. Mode 1 finishes a transition that advanced, and
 * hides its primary view when the source's target is disabled and the transition is not reversed.
 * Any other mode may start a delayed recording task, then runs the holder Task in every case.
 */
package app.notch;

import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.HashMap;
import java.util.Objects;

public final class DeferredAction3 implements Runnable {
   public final Object target;
   public final Object item;
   public final Object extra;
   public final Object holder;
   public final int index;
   public final int mode;

   public DeferredAction3(NotchPresenter presenter, DynamicNotchScroller view, NotchController controller, int dp, BatteryState state) {
      // The first constructor fixes mode 0. The general one takes the mode from the caller, so the
      // casts in run must match what was stored.
      mode = 0;
      target = presenter;
      item = view;
      extra = controller;
      index = dp;
      holder = state;
   }

   public DeferredAction3(AutoCloseable target, Object item, int index, Object extra, Object holder, int mode) {
      this.mode = mode;
      this.target = target;
      this.item = item;
      this.index = index;
      this.extra = extra;
      this.holder = holder;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0:
            if (!NotchState.isCurrentHost()) {
               BatteryState state = (BatteryState) holder;
               ((NotchPresenter) target).present((DynamicNotchScroller) item, (NotchController) extra, index, false, false, state);
            }
            break;
         case 1: {
            PendingTransition transition = (PendingTransition) item;
            NativeReturnOwner nativeReturnOwner = (NativeReturnOwner) target;
            // advanceIfChanged gates the whole branch: when it returns false, the transition stays
            // registered and nothing else happens.
            if (NativeReturnOwner.advanceIfChanged(transition, index)) {
               nativeReturnOwner.remove(transition);
               if (!nativeReturnOwner.controller.isTargetEnabled(((TouchSequenceState) extra).owner)) {
                  Boolean reversed = (Boolean) holder;
                  // Only reached while the source's target is not enabled. A null holder then throws
                  // NullPointerException.
                  Objects.requireNonNull(reversed, "actual ki.h5 result");
                  if (!reversed) {
                     View contentView = transition.primaryView;
                     if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                     }
                  }
               }
            }
            break;
         }
         default: {
            RecordingOwner voiceRecordPanel = (RecordingOwner) target;
            HashMap counters = RecordingOwner.waveformCache;
            Integer none = 0;
            // only the latest request for this key may start recording
            if (((Integer) counters.getOrDefault((String) item, none)).intValue() == index) {
               StatusNotification effectiveSbn = (StatusNotification) extra;
               // cancelPending runs before a new RecordingTask is created and stored in
               // pendingTask.
               voiceRecordPanel.cancelPending();
               FeatureFlagSupplier supplier = new FeatureFlagSupplier(voiceRecordPanel, 11);
               Handler handler = voiceRecordPanel.handler;
               NativeScene host = voiceRecordPanel.host;
               RecordingTask task = new RecordingTask(host, handler, supplier, null);
               voiceRecordPanel.pendingTask = task;
               // A single-element array gives the DispatchTask a mutable counter that starts at 0.
               // The task is posted with a 1000 ms delay.
               int[] counter = {0};
               StatusBarNotification notification = effectiveSbn.statusBarNotification;
               task.postDelayed(new DispatchTask(voiceRecordPanel, task, notification, counter, 3), 1000L);
            }
            ((Task) holder).run();
         }
      }
   }
}

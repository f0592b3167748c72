/*
 * Moves one notification through its call session. Kind 0 first copies the notification key onto a
 * stopwatch or timer holder when a clock source exists. Then, if the listener service is
 * connected, it routes by category: one maps case gets a progress task, other maps go to
 * admitOrdinary, media goes to advance and everything else to a label lookup. Without a connected
 * service the session is cancelled. Any other kind completes the session with its stored failure.
 */
package app.notch;

import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

public final class NotificationSyncTask implements Runnable {
   public final int kind;
   public final CallSession job;

   public NotificationSyncTask(CallSession job, int kind) {
      this.kind = kind;
      this.job = job;
   }

   @Override
   public final void run() {
      CallSession session;
      switch(this.kind) {
      case 0:
         session = this.job;
         SpecialClockManager clockSource = session.host.host.clockSource;
         if (clockSource != null) {
            NotificationRecord5 request = session.request;
            SpecialClockManager.checkMainThread();
            // This must run on the main thread. A retired clock source aborts the whole step with
            // CancellationException before any routing.
            if (!clockSource.isActive()) {
               throw new CancellationException("Clock key source retired");
            }

            boolean snapshotChanged = ((NotificationKinds)request.meta).isStopwatch;
            ModelHolder lock = clockSource.lock;
            StatusBarNotification notification = (StatusBarNotification)request.notification;
            // The stopwatch holder (snapshot) and the timer holder (source) take the key of their own kind.
            if (snapshotChanged) {
               ((NotificationHolder)lock.snapshot).key = notification.getKey();
            }

            if (((NotificationKinds)request.meta).isTimer) {
               ((NotificationRecord2)lock.source).packageName = notification.getKey();
            }
         }

         // The service instance is stored on the session as part of this check.
         if ((session.service = FloatingNotifService.instance) != null && FloatingNotifService.state.connected) {
            if (((Set)session.request.categories).contains(NotificationType.MAPS)) {
               // Only that one package, and only when its notification has no big content view,
               // takes the progress path. Each such run increments sequence and gives the new
               // value to the listener.
               if ("ru.yandex.yandexmaps".equals(((StatusBarNotification)session.request.notification).getPackageName()) && ((StatusBarNotification)session.request.notification).getNotification().bigContentView == null) {
                  long sequence = session.sequence += 1L;
                  ScheduledTask3 task = session.host.host.transportOwner.newTask(new ProgressListener2(session, sequence, 0));
                  boolean active;
                  // The active check and storing the child cancellable happen together under the
                  // session lock. If the session is no longer active, the new task is cancelled
                  // instead of kept.
                  synchronized(session) {
                     active = session.active.get();
                     if (active) {
                        session.childCancellable = task;
                     }
                  }

                  if (!active) {
                     task.cancel();
                  }

                  return;
               }

               session.admitOrdinary();
               return;
            }

            if (((Set)session.request.categories).contains(NotificationType.MEDIA)) {
               session.advance();
               return;
            }

            session.submit(new FutureTask(new LabelLookupTask(session, 0)));
            return;
         }

         session.cancel();
         return;
      default:
         session = this.job;
         session.complete(session.failure);
      }
   }
}

package app.notch;

import android.accessibilityservice.GestureDescription;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Runs one of three alarm panel actions on a controller, chosen by mode.
 */
public final class AccessibilityActionTask implements Runnable {
   public final int mode;
   public final AlarmController controller;

   public AccessibilityActionTask(AlarmController controller, int mode) {
      this.mode = mode;
      this.controller = controller;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0: {
            AlarmController controller = this.controller;
            // Modes 0 and 1 refresh the panel and post a TaskRunnable. The argument passed to the
            // TaskRunnable is 2 for mode 0 and 1 for mode 1.
            controller.host.session.panel.refresh();
            MainThreadSubscriber timer = controller.createTimer();
            timer.post(new TaskRunnable(controller, timer, 2));

            ClockAlarmWatcher watcher = controller.clockWatcher;
            if (controller.scanResult.accessibilityMode) {
               ClockAlarmWatcher.checkMainThread();
               if (!watcher.paused) {
                  ConditionCheck condition = watcher.condition;
                  if (((SpecialClockManager)condition.target).isActive()) {
                     List pending = watcher.pendingNodes;
                     if (pending != null) {
                        for (AccessibilityNodeInfo node : (List<AccessibilityNodeInfo>)pending) {
                           // The loop stops as soon as the target stops being active, so no
                           // further nodes are acted on after that.
                           if (!((SpecialClockManager)condition.target).isActive()) {
                              break;
                           }

                           if (watcher.config.actionless) {
                              // swipe up from the node's center
                              Rect bounds = new Rect();
                              node.getBoundsInScreen(bounds);
                              Path path = new Path();
                              path.moveTo((float)bounds.centerX(), (float)bounds.centerY());
                              path.lineTo((float)bounds.centerX(), bounds.centerY() - 600.0F);
                              GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(path, 0L, 600L, true);
                              GestureDescription gesture = new GestureDescription.Builder().addStroke(stroke).build();
                              watcher.service.dispatchGesture(gesture, ClockAlarmWatcher.gestureCallback, null);
                           } else if (node.isClickable()) {
                              // Action 16 is AccessibilityNodeInfo.ACTION_CLICK.
                              node.performAction(16);
                           }
                        }
                     }
                  }
               }
            } else {
               String button;
               // One specific package gets the "View" label. Every other package gets "Dismiss".
               if (controller.scanResult.packageName.equals("com.garageapp.alarmchallenges")) {
                  button = "View";
               } else {
                  button = "Dismiss";
               }

               controller.actionHandler.handleDismissSnooze(button, controller.scanResult);
            }

            // The pending nodes are detached and recycled on every mode 0 run, whichever branch
            // was taken.
            ClockAlarmWatcher.checkMainThread();
            List nodes = watcher.pendingNodes;
            watcher.pendingNodes = null;
            watcher.recycleNodes(nodes);
            break;
         }
         case 1: {
            AlarmController controller = this.controller;
            controller.host.session.panel.refresh();
            MainThreadSubscriber timer = controller.createTimer();
            timer.post(new TaskRunnable(controller, timer, 1));
            break;
         }
         // Any mode other than 0 or 1 only presses "View".
         default: {
            AlarmController controller = this.controller;
            controller.actionHandler.handleDismissSnooze("View", controller.scanResult);
         }
      }

   }
}

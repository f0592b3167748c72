/*
 * Drives the alarm page of the notch: it wires the dismiss, later and notch-background clicks to
 * AccessibilityActionTask instances, fills in the time, AM/PM and title text, and owns the timers
 * tied to its lifetime. Timers come either from createTimer, which records each one in
 * pendingTimers, or from rescheduleRepeat, which keeps a single repeating timer tagged with the
 * current generation. close must run on the main looper. It raises generation, cancels every
 * timer, closes the clock page and clears both ScanResult flags. isActive is true only while the
 * controller is open and the host still reports its service as active.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

import com.telrevia.cook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AlarmController implements AutoCloseable {
   public static final Pattern DIGIT_PATTERN = Pattern.compile("\\d");
   public final NativeScene host;
   public final Handler handler;
   public final ClockPageController clockPage;
   public final ModelHolder modelHolder;
   public final ScanResult scanResult;
   public final ClockAlarmWatcher clockWatcher;
   public final NotifActionHandler actionHandler;
   /**
    * Set by close and never cleared, so isActive stays false afterwards.
    */
   public boolean closed;
   /**
    * Guards bindActions so click listeners are attached only on the first call.
    */
   public boolean listenersBound;
   /**
    * Raised by close; each repeat timer's ValidityCheck2 receives the value held when that timer
    * was scheduled.
    */
   public long generation;
   public MainThreadSubscriber repeatTimer;
   public MainThreadSubscriber timeoutTimer;
   /**
    * Timers handed out by createTimer; close cancels each one and then empties the list.
    */
   public final ArrayList pendingTimers = new ArrayList();

   public AlarmController(NativeScene host, Handler handler, ScanResult scanResult, ClockAlarmWatcher clockWatcher, ModelHolder modelHolder) {
      this.host = Objects.requireNonNull(host);
      this.handler = Objects.requireNonNull(handler);
      this.modelHolder = modelHolder;
      this.scanResult = scanResult;
      this.clockWatcher = clockWatcher;
      this.clockPage = new ClockPageController(host, handler, NotchPage.ALARM);
      ConditionCheck activeCheck = new ConditionCheck(this, 1);
      ErrorForwarder2 errorForwarder = new ErrorForwarder2(host, 0);
      this.actionHandler = new NotifActionHandler(host.service, activeCheck, errorForwarder, 0);
   }

   /**
    * Calls after the first do nothing, so the three buttons are never rebound.
    */
   public final void bindActions() {
      if (!this.listenersBound) {
         this.listenersBound = true;
         AccessibilityActionTask dismissTask = new AccessibilityActionTask(this, 0);
         this.clockPage.setClickById(R.id.btn_dismiss_alarm, dismissTask);
         AccessibilityActionTask laterTask = new AccessibilityActionTask(this, 1);
         this.clockPage.setClickById(R.id.btn_later_alarm, laterTask);
         AccessibilityActionTask notchTask = new AccessibilityActionTask(this, 2);
         this.clockPage.setClickById(R.id.bgAlarmNotch, notchTask);
      }
   }

   public final boolean isActive() {
      return !this.closed && this.host.isActiveService(this.host.service);
   }

   @Override
   public final void close() {
      // Throws before changing any state when called off the main thread.
      if (Looper.myLooper() != Looper.getMainLooper()) {
         throw new IllegalStateException("Alarm requires Main");
      } else {
         this.closed = true;
         ++this.generation;
         if (this.repeatTimer != null) {
            this.repeatTimer.cancel();
         }

         if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
         }

         // Iterates over a copy, so the list can change while timers are cancelled without a
         // ConcurrentModificationException.
         Iterator iterator = (new ArrayList(this.pendingTimers)).iterator();

         while(iterator.hasNext()) {
            ((MainThreadSubscriber)iterator.next()).cancel();
         }

         this.pendingTimers.clear();
         this.clockPage.close();
         this.scanResult.active = false;
         this.scanResult.pending = false;
      }
   }

   /**
    * Cancels any current repeat timer first, so at most one stays live, then creates a new one
    * checked against the current generation and posts TaskRunnable kind 4 on it.
    */
   public final void rescheduleRepeat() {
      if (this.repeatTimer != null) {
         this.repeatTimer.cancel();
      }

      ValidityCheck2 check = new ValidityCheck2(this, this.generation, 1);
      MainThreadSubscriber timer = new MainThreadSubscriber(this.host, this.handler, check, (TaskCompletionCallback)null);
      this.repeatTimer = timer;
      timer.post(new TaskRunnable(this, this.repeatTimer, 4));
   }

   public final MainThreadSubscriber createTimer() {
      // A one-slot array lets the callback reach the timer that is built after it; the slot is
      // filled right after construction.
      final MainThreadSubscriber[] holder = new MainThreadSubscriber[1];
      holder[0] = null;
      ConditionCheck activeCheck = new ConditionCheck(this, 1);
      TaskCompletionCallback callback = new TaskCompletionCallback(this, 0, holder);
      MainThreadSubscriber timer = new MainThreadSubscriber(this.host, this.handler, activeCheck, callback);
      holder[0] = timer;
      this.pendingTimers.add(timer);
      return timer;
   }

   /**
    * Uses the model string when one is set, otherwise the current time formatted as "hh:mm a". The
    * digits are the first match of NotificationText.shortTimePattern, or empty when nothing
    * matches. The meridiem is AM if the lowercased text contains "am", else PM if it contains
    * "pm", else empty; for example "7:30 pm" gives PM.
    */
   public final void updateTime(String title) {
      String timeText = (String)this.modelHolder.model;
      if (timeText == null) {
         timeText = (new SimpleDateFormat("hh:mm a", Locale.getDefault())).format(new Date());
      }

      Pattern pattern = NotificationText.shortTimePattern;
      Matcher matcher = pattern.matcher(timeText);
      String digits;
      if (matcher.find()) {
         digits = matcher.group();
      } else {
         digits = "";
      }

      String lower = timeText.toLowerCase(Locale.ROOT);
      String meridiem;
      if (lower.contains("am")) {
         meridiem = "AM";
      } else if (lower.contains("pm")) {
         meridiem = "PM";
      } else {
         meridiem = "";
      }

      ScanResult result = this.scanResult;
      Objects.requireNonNull(result);
      // Both page fields get a leading space, while the small notch text joins digits and meridiem
      // with no space between them.
      this.clockPage.setTextById(R.id.time_text, " " + digits);
      this.clockPage.setTextById(R.id.am_pm_text, " " + meridiem);
      this.host.setSmallText(NotchLayoutType.ALARM, digits + meridiem);
      // A null title, or one equal to "alarm" ignoring case, becomes empty. Otherwise, when the
      // time pattern matches, only the text after the first match is kept, with hyphens removed
      // and trimmed; if nothing matches, the title is left as it is.
      if (title != null && !title.equalsIgnoreCase("alarm")) {
         Matcher titleMatcher = pattern.matcher(title);
         if (titleMatcher.find()) {
            title = NotificationText.trim(title.substring(titleMatcher.end()).replace("-", ""));
         }
      } else {
         title = "";
      }

      result = this.scanResult;
      Objects.requireNonNull(result);
      this.clockPage.setTextById(R.id.alarm_title, title);
   }
}

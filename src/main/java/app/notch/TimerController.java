/*
 * Runs the island's timer page: it shows the duration text, mirrors timer notification actions
 * onto the page's buttons and owns the timer's main-thread tasks. The shared NotificationRecord2
 * state comes from the ModelHolder. handleAction reads its actions and reset clears them. Tasks
 * made by createTask are kept in tasks, next to the alarm, tick and delayed slots, and close
 * cancels them all on the main thread. isActive fails once closed or once the host no longer
 * treats its service as active.
 */
package app.notch;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

public final class TimerController implements AutoCloseable {

  public final IslandContext host;

  public final Handler handler;

  public final ClockPageController view;

  public final NotifActionHandler actionRunner;

  public final ModelHolder actions;

  public final NotificationRecord2 state;

  /**
   * Phrases for timer-finished actions, matched case-insensitively against action titles by
   * containsAction.
   */
  public static final String[] DONE_PHRASES = new String[] {"timer done",
      "timer finished", "time's up", "timer expired", "time expired",
      "timer alert", "time up", "completed timer", "Timer completed",
      "Timed out", "Times Up"};

  /**
   * Every task from createTask is kept here so close can cancel it.
   */
  public final ArrayList tasks = new ArrayList();

  public MainThreadSubscriber alarmTask;

  public MainThreadSubscriber tickTask;

  public MainThreadSubscriber delayedTask;

  public boolean closed;

  public boolean alive;

  public TimerController(IslandContext host, Handler handler, ModelHolder actions) {
    super();
    this.host = Objects.requireNonNull(host);
    this.handler = Objects.requireNonNull(handler);
    this.actions = actions;
    this.state = (NotificationRecord2) actions.source;
    this.view = new ClockPageController((NativeScene) host, handler,
        NotchPage.TIMER);
    this.actionRunner = new NotifActionHandler(host.service,
        new FeatureFlagSupplier(this, 8),
        new ErrorForwarder2((NativeScene) host, 0), 0);
  }

  /**
   * Hours are not wrapped, while minutes and seconds are taken modulo 60: 3,725,000 ms gives 1, 2
   * and 5. The format must take three long arguments in that order.
   */
  public static String formatDuration(long millis, String format) {
    long hours = millis / 3_600_000;
    long minutes = (millis / 60_000) % 60;
    long seconds = (millis / 1_000) % 60;
    return String.format(format, Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
  }

  /**
   * A null array gives false; null actions are skipped, and the first phrase that matches any
   * title gives true.
   */
  public static boolean containsAction(Notification.Action[] actions, String[] phrases) {
    if (actions == null) return false;
    for (Notification.Action action : actions) {
      if (action == null) continue;
      String title = action.title.toString();
      for (String phrase : phrases) {
        if (StatusNotification.containsIgnoreCase(phrase, title)) return true;
      }
    }
    return false;
  }

  /**
   * Must be called on the main looper, otherwise it throws. It marks the controller closed before
   * cancelling, then cancels the single slots, every tracked task and the page view.
   */
  @Override public final void close() {
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("Timer requires Main");
    this.closed = true;
    cancelTickTask(true);
    cancelAlarmTask(true);
    cancelDelayedTask();
    // Cancels a copy of the list, so changes to tasks while a task is cancelled do not affect the
    // loop; the list is cleared afterwards.
    ArrayList childTasks = new ArrayList(tasks);
    int taskIndex = 0;
    int taskCount = childTasks.size();
    while (taskIndex < taskCount) {
      MainThreadSubscriber task = (MainThreadSubscriber) childTasks.get(taskIndex);
      taskIndex = taskIndex + 1;
      task.cancel();
    }
    tasks.clear();
    view.close();
  }

  /**
   * With clearFromList false the task is cancelled but the reference is kept, as Pause does.
   */
  public final void cancelAlarmTask(boolean clearFromList) {
    MainThreadSubscriber task = this.alarmTask;
    if (clearFromList) {
      this.alarmTask = null;
    }
    if (task != null) {
      task.cancel();
    }
  }

  public final boolean isActive() {
    if (closed) return false;
    if (!host.isActiveService(host.service)) return false;
    return true;
  }

  public final void attachCompletion(MainThreadSubscriber task, Runnable callback) {
    task.subscribeActual(new TimerCompletion(
        this, task, 8), new RunnableConsumer2(6, callback));
  }

  public final MainThreadSubscriber createTask() {
    // The one-element slot lets the dispatcher built before the task reach it once it exists.
    MainThreadSubscriber[] slot = new MainThreadSubscriber[1];
    MainThreadSubscriber task = new MainThreadSubscriber((NativeScene) host, handler,
        new FeatureFlagSupplier(
            this, 8), new CallbackDispatcher2(this, 2, slot));
    slot[0] = task;
    tasks.add(task);
    return task;
  }

  public final void setDuration(String input) {
    showTimerViews();
    Pattern timePattern = TimeTextUtils.timePattern;
    // Splits on ':' or '.' and keeps empty parts. One part becomes "00:" plus the padded value.
    // Two parts become minutes:seconds. Three parts show "Nh:MMm" when hours parse above 0,
    // otherwise minutes:seconds, with unparsable hours counted as 0. Any other count is shown
    // unchanged.
    String[] parts = input.split("[:.]", -1);
    String duration;
    if (parts.length == 1) {
      duration = "00:" + TimeTextUtils.padTwoDigits(parts[0]);
    } else if (parts.length == 2) {
      duration = TimeTextUtils.padTwoDigits(parts[0]) + ":" + TimeTextUtils.padTwoDigits(parts[1]);
    } else if (parts.length == 3) {
      Integer hours;
      try {
        hours = Integer.valueOf(parts[0]);
      } catch (NumberFormatException e) {
        hours = null;
      }
      int hoursInt = hours != null ? hours : 0;
      if (hoursInt > 0) {
        duration = hoursInt + "h:" + TimeTextUtils.padTwoDigits(parts[1]) + "m";
      } else {
        duration = TimeTextUtils.padTwoDigits(parts[1]) + ":" + TimeTextUtils.padTwoDigits(parts[2]);
      }
    } else {
      duration = input;
    }
    host.setSmallText(NotchLayoutType.TIMER, duration);
    // The duration goes to the small island text and, after a leading space, to the timer
    // background text.
    view.setTextById(R.id.text_bg_timer, " " + duration);
  }

  /**
   * Clears the shared timer state and its notification actions, hides the times-up text and
   * cancels the tick, alarm and delayed tasks, so handleAction has no actions left to match.
   */
  public final void reset() {
    NotificationRecord2 state = this.state;
    state.packageName = null;
    showTimerViews();
    view.setVisibilityById(R.id.text_timesUp, false);
    cancelTickTask(true);
    state.tag = null;
    cancelAlarmTask(true);
    state.statusNotification = null;
    state.dismissAction = null;
    state.snoozeAction = null;
    state.secondaryAction = null;
    state.primaryAction = null;
    state.silent = false;
    host.clockSource.overlay.clear();
    cancelDelayedTask();
    state.postTime = 0;
  }

  public final void cancelTickTask(boolean clearFromList) {
    MainThreadSubscriber task = this.tickTask;
    if (clearFromList) {
      this.tickTask = null;
    }
    if (task != null) {
      task.cancel();
    }
  }

  public final void showTimerViews() {
    ClockPageController view = this.view;
    view.setVisibilityById(R.id.text_bg_timer, true);
    view.setVisibilityById(R.id.timer_text, true);
  }

  public final void attachFinalCompletion(MainThreadSubscriber task, Runnable callback) {
    task.subscribeActual(new TimerCompletion(
        this, task, 2), new RunnableConsumer2(5, callback));
  }

  public final void cancelDelayedTask() {
    MainThreadSubscriber task = delayedTask;
    delayedTask = null;
    if (task != null) task.cancel();
  }

  public final void handleAction(String label) {
    NotificationRecord2 state = this.state;
    Notification.Action action;
    // Labels match case-insensitively, and only when the matching action exists. Pause stops the
    // tick and alarm, and Reset stops the tick, in both cases keeping their references.
    if (state.primaryAction != null && label.equalsIgnoreCase("Pause")) {
      cancelTickTask(false);
      cancelAlarmTask(false);
      action = state.primaryAction;
    } else if (state.secondaryAction != null && label.equalsIgnoreCase("Add")) {
      action = state.secondaryAction;
    } else if (state.snoozeAction != null && label.equalsIgnoreCase("Resume")) {
      action = state.snoozeAction;
    } else if (state.dismissAction != null && label.equalsIgnoreCase("Reset")) {
      cancelTickTask(false);
      action = state.dismissAction;
    } else {
      action = null;
    }
    NotifActionHandler runner = this.actionRunner;
    boolean launched;
    if (action != null) {
      // A runner that is no longer active aborts with CancellationException instead of sending the
      // action.
      if (!runner.isActive.getAsBoolean())
        throw new CancellationException("Clock action input retired");
      runner.sendAction(action);
      launched = false;
    } else {
      // Only the content-intent fallback switches the buttons to the paused state.
      launched = runner.sendIntent(state.contentIntent);
    }
    if (launched) {
      ClockPageController view = this.view;
      view.setVisibilityById(R.id.btn_pause_timer, false);
      view.setVisibilityById(R.id.btn_add_timer, false);
      view.setVisibilityById(R.id.btn_resume_timer, true);
      view.setVisibilityById(R.id.btn_reset_timer, true);
    }
  }
}

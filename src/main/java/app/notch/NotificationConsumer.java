/*
 * Forms the steps of a chain that decides whether a status-bar notification is a stopwatch and, if
 * it is, drives the stopwatch controller's views and timers. Each instance holds the controller,
 * the notification, its parsed StatusNotification and a MainThreadSubscriber, and mode selects
 * what accept does with its argument. Control runs from mode 1 (a Boolean check result) to mode 2
 * (wires buttons and loads data), then mode 3 (classifies the list of text lines), then mode 0 (a
 * time string). Each step passes the same scheduler on, or ends the chain with onError(null).
 */
package app.notch;

import android.app.Notification;
import android.os.Handler;
import android.service.notification.StatusBarNotification;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NotificationConsumer implements Consumer {
    public final int mode;
    public final StopwatchController stateMachine;
    public final StatusBarNotification notification;
    public final StatusNotification info;
    public final MainThreadSubscriber scheduler;

    /**
     * General constructor with an explicit mode, used here for modes 0 and 3.
     */
    public NotificationConsumer(StopwatchController stopwatchController, StatusBarNotification statusBarNotification, StatusNotification statusNotification, MainThreadSubscriber mainThreadSubscriber, int mode) {
        this.mode = mode;
        this.stateMachine = stopwatchController;
        this.notification = statusBarNotification;
        this.info = statusNotification;
        this.scheduler = mainThreadSubscriber;
    }

    /**
     * Builds mode 2; its argument order differs from the other constructors.
     */
    public NotificationConsumer(StopwatchController stopwatchController, StatusNotification statusNotification, StatusBarNotification statusBarNotification, MainThreadSubscriber mainThreadSubscriber) {
        this.mode = 2;
        this.stateMachine = stopwatchController;
        this.info = statusNotification;
        this.notification = statusBarNotification;
        this.scheduler = mainThreadSubscriber;
    }

    /**
     * Builds mode 1.
     */
    public NotificationConsumer(StopwatchController stopwatchController, MainThreadSubscriber mainThreadSubscriber, StatusNotification statusNotification, StatusBarNotification statusBarNotification) {
        this.mode = 1;
        this.stateMachine = stopwatchController;
        this.scheduler = mainThreadSubscriber;
        this.info = statusNotification;
        this.notification = statusBarNotification;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0: {
                StopwatchController controller = this.stateMachine;
                StatusBarNotification sbn = this.notification;
                StatusNotification info = this.info;
                MainThreadSubscriber scheduler = this.scheduler;
                String time = (String) obj;
                controller.getClass();
                // The stopwatch counts as running when the notification has none of the known
                // actions.
                boolean running = !StopwatchController.hasKnownAction(sbn);
                // next is handed on in every path below: run at once, passed to runWithCallback,
                // or wrapped in ChainedRunnable2.
                DispatchTask7 next = new DispatchTask7(controller, info, scheduler, 29);
                // pinned was set in mode 3 when the notification carries custom content views.
                if (controller.settings.pinned) {
                    // With custom views, a running stopwatch that has a time shows that time;
                    // otherwise both timers are cancelled and a new tick timer is built.
                    if (running && time != null) {
                        controller.showText(time);
                        controller.runWithCallback(scheduler, new ChainedRunnable2(controller, next, 0));
                    } else {
                        controller.cancelTickTimer();
                        controller.cancelLapTimer();
                        // One-slot array, so the callback, created before the ticker exists, can
                        // reach the ticker once holder[0] is set.
                        MainThreadSubscriber[] holder = {null};
                        SlotCheckSupplier callback = new SlotCheckSupplier(controller, holder, 1);
                        IslandContext host = controller.host;
                        Handler handler = controller.handler;
                        MainThreadSubscriber ticker = new MainThreadSubscriber((NativeScene) host, handler, callback, null);
                        controller.tickTimer = ticker;
                        holder[0] = ticker;
                        // Mutable counter starting at 0, handed to the scheduled task; the first
                        // tick is scheduled after 1000 ms.
                        int[] counter = {0};
                        ticker.schedule(new DispatchTask5(controller, ticker, sbn, counter, 23), 1000L);
                        controller.prepareViews();
                        next.run();
                    }
                } else if (info.notification.extras.containsKey("android.ongoingActivityNoti.chronometerRemoteView")
                        && !info.text.isEmpty() && info.packageName.equals("com.sec.android.app.clockpackage")) {
                    if (running) {
                        controller.showText(info.text);
                        controller.runWithCallback(scheduler, new ChainedRunnable2(controller, next, 1));
                    } else {
                        // When paused, the elapsed time is parsed only if the small stopwatch slot
                        // has a view; runWithCallback with next runs either way.
                        if (controller.host.state.smallSlot(NotchLayoutType.STOPWATCH).view != null) {
                            String text = info.text;
                            controller.prepareViews();
                            // Parses "h:m:s" into the elapsed seconds.
                            ArrayList<Integer> parts = new ArrayList<>();
                            // Limit -1 keeps empty parts, and parts that fail to parse are
                            // dropped. The last part is read as seconds, the one before as minutes
                            // and the one before that as hours: "1:02:03" gives 3723, while
                            // "05:10" gives 5*60 + 10 = 310.
                            for (String part : text.split(":", -1)) {
                                try {
                                    parts.add(Integer.valueOf(Integer.parseInt(part)));
                                } catch (NumberFormatException ignored) {
                                }
                            }
                            // With a single surviving part only seconds are set, and with none the
                            // total is 0.
                            int hours = (parts.size() > 2 ? parts.get(parts.size() - 3) : 0) * 3600;
                            // One-element array, so MultiActionAdapter and DispatchConsumer are
                            // given the same total.
                            int[] seconds = {(parts.size() > 1 ? parts.get(parts.size() - 2) : 0) * 60 + hours
                                    + (parts.size() > 0 ? parts.get(parts.size() - 1) : 0)};
                            MainThreadSubscriber[] holder = {null};
                            SlotCheckSupplier callback = new SlotCheckSupplier(controller, holder, 0);
                            IslandContext host = controller.host;
                            Handler handler = controller.handler;
                            MainThreadSubscriber ticker = new MainThreadSubscriber((NativeScene) host, handler, callback, null);
                            controller.lapTimer = ticker;
                            holder[0] = ticker;
                            ticker.submitToExecutor(new MultiActionAdapter(seconds, 6), new DispatchConsumer(controller, ticker, seconds, 24));
                        }
                        controller.runWithCallback(scheduler, next);
                    }
                } else if (!info.text.isEmpty() && StopwatchController.TIME_PATTERN.matcher(info.text).find()
                        || !info.title.isEmpty() && StopwatchController.TIME_PATTERN.matcher(info.title).find()) {
                    String current = (String) controller.settings.model;
                    // A stored time is reduced to its TIME_PATTERN match, or to an empty
                    // string when nothing matches.
                    if (current != null) {
                        Matcher matcher = StopwatchController.TIME_PATTERN.matcher(current);
                        controller.showText(matcher.find() ? matcher.group() : "");
                    }
                    controller.runWithCallback(scheduler, next);
                } else {
                    // No time anywhere, so only next runs.
                    next.run();
                }
                return;
            }
            case 1: {
                Boolean result = (Boolean) obj;
                StopwatchController controller = this.stateMachine;
                controller.getClass();
                // Unboxing throws NullPointerException if obj is null.
                boolean accepted = result;
                MainThreadSubscriber scheduler = this.scheduler;
                // A false result ends the chain through onError(null); true subscribes a
                // StopwatchStep with a mode 2 consumer for its result.
                if (!accepted) {
                    scheduler.onError(null);
                } else {
                    StopwatchStep task = new StopwatchStep(controller, scheduler, 4);
                    StatusNotification info = this.info;
                    StatusBarNotification sbn = this.notification;
                    scheduler.subscribeActual(task, new NotificationConsumer(controller, info, sbn, scheduler));
                }
                return;
            }
            case 2: {
                StopwatchController controller = this.stateMachine;
                // Click handlers are attached only the first time, because started prevents adding
                // them again on every notification update.
                if (!controller.started) {
                    controller.started = true;
                    StopwatchAction pauseAction = new StopwatchAction(controller, 2);
                    ClockPageController views = controller.control;
                    views.setClickById(R.id.btn_pause_stopwatch, pauseAction);
                    views.setClickById(R.id.btn_lap_stopwatch, new StopwatchAction(controller, 3));
                    views.setClickById(R.id.btn_resume_stopwatch, new StopwatchAction(controller, 4));
                    views.setClickById(R.id.btn_reset_stopwatch, new StopwatchAction(controller, 0));
                    views.setClickById(R.id.bgStopWatchNotch, new StopwatchAction(controller, 1));
                }
                StatusNotification info = this.info;
                String title = info.title;
                boolean empty = title.isEmpty();
                StatusBarNotification sbn = this.notification;
                // A title matching a stopwatch label caches the notification in
                // controller.actions; mode 3 reads that cache and clears it when the check passes.
                if (!empty && AppHolder.containsAnyIgnoreCase(title, AppHolder.stopwatchLabels)) {
                    controller.actions.statusBarNotification = sbn;
                }
                NotificationLoader task = new NotificationLoader(controller, sbn, 1);
                MainThreadSubscriber scheduler = this.scheduler;
                // Submits NotificationLoader through submitToExecutor, and its result reaches a
                // mode 3 consumer.
                scheduler.submitToExecutor(task, new NotificationConsumer(controller, sbn, info, scheduler, 3));
                return;
            }
            default: {
                // Runs for mode 3 and any other value not handled above; obj is a list of text
                // lines read as strings.
                List list = (List) obj;
                StopwatchController controller = this.stateMachine;
                controller.getClass();
                Pattern durationPattern = StopwatchController.TIME_PATTERN;
                StatusBarNotification sbn = this.notification;
                Notification posted = sbn.getNotification();
                boolean hasCustomViews = posted.contentView != null || posted.bigContentView != null
                        || posted.headsUpContentView != null;
                ModelHolder displayState = controller.settings;
                // pinned records whether any content, big or heads-up view is present; mode 0
                // branches on it.
                displayState.pinned = hasCustomViews;
                StatusNotification info = this.info;
                String channelId = info.channelId;
                String packageName = info.packageName;
                // Strips a leading package-plus-dot prefix from the channel id, so package a.b
                // with channel a.b.stopwatch becomes stopwatch; a channel that starts with the
                // package but not with the dot is kept.
                if (channelId != null && channelId.startsWith(packageName)) {
                    String prefix = StringUtils.concat(packageName, ".");
                    if (channelId.startsWith(prefix)) {
                        channelId = channelId.substring(prefix.length());
                    }
                }
                boolean isStopwatch = StatusNotification.containsIgnoreCase(channelId, "stopwatch");
                MainThreadSubscriber scheduler = this.scheduler;
                NotificationHolder cache = controller.actions;
                String text = info.text;
                String title = info.title;
                check: {
                    // The label checks run only when the channel names neither stopwatch nor
                    // count, or when it names timer; a stopwatch or count channel without timer
                    // goes straight to the accept path.
                    if (!isStopwatch && !StatusNotification.containsIgnoreCase(channelId, "count") || StatusNotification.containsIgnoreCase(channelId, "timer")) {
                        StatusBarNotification cached = cache.statusBarNotification;
                        // String.valueOf turns a missing cached title into the text "null", which
                        // is then matched like any other title.
                        String cachedTitle = String.valueOf(cached != null && cached.getNotification() != null
                                && cache.statusBarNotification.getNotification().extras != null
                                ? cache.statusBarNotification.getNotification().extras.getString("android.title") : null);
                        String[] stopwatchTitles = AppHolder.stopwatchLabels;
                        // Accepts at once on a stopwatch label in the cached title, the current
                        // title or the text; then on a lap label in the text; then on any list
                        // line carrying either label.
                        if (!AppHolder.containsAnyIgnoreCase(cachedTitle, stopwatchTitles) && !AppHolder.containsAnyIgnoreCase(title, stopwatchTitles)
                                && !AppHolder.containsAnyIgnoreCase(text, stopwatchTitles)) {
                            String[] stopwatchTexts = AppHolder.lapLabels;
                            if (!AppHolder.containsAnyIgnoreCase(text, stopwatchTexts)) {
                                for (String line : (List<String>) list) {
                                    if (AppHolder.containsAnyIgnoreCase(line, stopwatchTitles) || AppHolder.containsAnyIgnoreCase(line, stopwatchTexts)) {
                                        break check;
                                    }
                                }
                                // With no label found, only one specific clock package's
                                // defaultNotif channel that has actions and a title free of alarm
                                // and timer labels is still accepted; anything else ends the chain
                                // with onError(null).
                                if (!packageName.equals("com.transsion.deskclock") || !"defaultNotif".equals(channelId)
                                        || AppHolder.containsAnyIgnoreCase(title, AppHolder.alarmLabels)
                                        || AppHolder.containsAnyIgnoreCase(title, AppHolder.timerLabels) || info.notification.actions == null) {
                                    scheduler.onError(null);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Once a notification is accepted, the cached notification is dropped.
                cache.statusBarNotification = null;
                Pattern clockPattern = StopwatchController.TIME_PATTERN;
                if (clockPattern.matcher(title).find()) {
                    displayState.model = title;
                }
                // The text is checked after the title, so when both hold a time the text becomes
                // the model.
                if (clockPattern.matcher(text).find()) {
                    displayState.model = text;
                }
                // The result of ListPatternSupplier reaches mode 0 as its time string, which that
                // branch allows to be null.
                scheduler.submitToExecutor(new ListPatternSupplier(0, list), new NotificationConsumer(controller, sbn, info, scheduler, 0));
                return;
            }
        }
    }
}

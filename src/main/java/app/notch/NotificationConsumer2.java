/*
 * Handles a timer notification in three chained stages, each a kind of this Consumer fed the
 * previous asynchronous result. Kind 0 takes a Boolean gate: false reports onError(null), and true
 * subscribes a TimerCompletion and continues to kind 1. Kind 1 wires the timer buttons once per
 * controller. It remembers the notification when its title names a timer, then submits an
 * ActionDispatcher that continues to kind 2. Kind 2 takes a list, records whether the notification
 * has custom views and filters it through NotificationFilter3. If kept, it pulls time text into
 * the model and hands the remaining time to ActionConsumer3. state.statusNotification is shared
 * between the stages: kind 1 may set it and kind 2 clears it once a notification is kept.
 */
package app.notch;

import android.app.Notification;

import com.telrevia.cook.R;

import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NotificationConsumer2 implements Consumer {
    public final int kind;
    public final TimerController session;
    public final MainThreadSubscriber callback;
    public final StatusNotification item;

    /**
     * Always the first stage, kind 0.
     */
    public NotificationConsumer2(TimerController session, MainThreadSubscriber callback, StatusNotification item) {
        this.kind = 0;
        this.session = session;
        this.callback = callback;
        this.item = item;
    }

    /**
     * Used for the later stages; item comes before callback in this argument order.
     */
    public NotificationConsumer2(TimerController session, StatusNotification item, MainThreadSubscriber callback, int kind) {
        this.kind = kind;
        this.session = session;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        final MainThreadSubscriber callback = this.callback;
        final StatusNotification item = this.item;
        final TimerController session = this.session;
        switch (this.kind) {
            case 0 -> {
                // Unboxing means a null value throws NullPointerException here instead of counting
                // as false.
                boolean enabled2 = (Boolean) value;
                session.getClass();
                if (!enabled2) {
                    callback.onError(null);
                } else {
                    callback.subscribeActual(new TimerCompletion(session, callback, 4), new NotificationConsumer2(session, item, callback, 1));
                }
            }
            case 1 -> {
                Void unused = (Void) value;
                // alive is only ever set here, so the five click handlers are attached once per
                // controller however often this stage runs.
                if (!session.alive) {
                    session.alive = true;
                    final TimerActionTask pauseAction = new TimerActionTask(session, 4);
                    final ClockPageController pages = session.view;
                    // Each button id gets its own TimerActionTask kind, 0 to 4, built on the same
                    // controller.
                    pages.setClickById(R.id.btn_pause_timer, pauseAction);
                    pages.setClickById(R.id.btn_add_timer, new TimerActionTask(session, 0));
                    pages.setClickById(R.id.btn_resume_timer, new TimerActionTask(session, 1));
                    pages.setClickById(R.id.btn_reset_timer, new TimerActionTask(session, 2));
                    pages.setClickById(R.id.bgTimerNotch, new TimerActionTask(session, 3));
                }
                String containingTitle = item.title;
                // The isEmpty call means title must be non-null; the notification stored here is
                // what shouldKeepNotification receives next stage.
                if (!containingTitle.isEmpty()
                        && AppHolder.containsAnyIgnoreCase(containingTitle, AppHolder.timerLabels)) {
                    session.state.statusNotification = item.statusBarNotification;
                }
                callback.submitToExecutor(new ActionDispatcher(session, 23, item), new NotificationConsumer2(session, item, callback, 2));
            }
            default -> {
                List list = (List) value;
                final TimerController session2 = this.session;
                session.getClass();
                StatusNotification item2 = this.item;
                Notification containingTitle2 = item2.statusBarNotification.getNotification();
                boolean containsAnyIgnoreCase1 = false;
                // pinned is true when any one of the three custom view slots is set.
                if (containingTitle2.contentView != null || containingTitle2.bigContentView != null || containingTitle2.headsUpContentView != null) {
                    containsAnyIgnoreCase1 = true;
                }
                final ModelHolder modelHolder = session2.actions;
                modelHolder.pinned = containsAnyIgnoreCase1;
                final NotificationRecord2 activeState = session2.state;
                var applied = NotificationFilter3.shouldKeepNotification(item2, activeState.statusNotification, list);
                final MainThreadSubscriber callback2 = this.callback;
                if (!applied) {
                    callback2.onError(null);
                } else {
                    // Cleared once a notification is kept, so a stored notification serves one
                    // filtering pass.
                    activeState.statusNotification = null;
                    // Milliseconds until the notification's when time, negative once it has
                    // passed; when 90000 ms ahead gives 90000.
                    long timeRemaining = item2.notification.when - System.currentTimeMillis();
                    Pattern extractedText1 = TimeTextUtils.timePattern;
                    String title = item2.title;
                    // Text must match timePattern and must not match amPmPattern, otherwise the
                    // model is left as it is.
                    if (extractedText1.matcher(title).find()
                            && !TimeTextUtils.amPmPattern.matcher(title).find()) {
                        Matcher matcher;
                        modelHolder.model = (title != null && (matcher = extractedText1.matcher(title)).find()) ? matcher.group() : "";
                    }
                    // The body text is checked after the title, so when both qualify the text's
                    // match is the one kept in model.
                    title = item2.text;
                    if (extractedText1.matcher(title).find()) {
                        if (!TimeTextUtils.amPmPattern.matcher(title).find()) {
                            String extractedText3 = "";
                            if (title != null) {
                                Matcher matcher = extractedText1.matcher(title);
                                if (matcher.find()) {
                                    extractedText3 = matcher.group();
                                }
                            }
                            modelHolder.model = extractedText3;
                        }
                    }
                    // Both the list and the computed remaining time travel on to ActionConsumer3
                    // for the next step.
                    callback2.submitToExecutor(new ListPatternSupplier(1, list), new ActionConsumer3(session2, item2, list, callback2, timeRemaining));
                }
            }
        }
    }
}

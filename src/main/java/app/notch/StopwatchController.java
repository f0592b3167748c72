/*
 * Drives the notch stopwatch page from a posted stopwatch notification. Button labels are matched
 * to that notification's actions and sent through a NotifActionHandler, while a
 * ClockPageController shows or hides the page's buttons and time text. Every timer made by
 * newTimer is kept in one list, and the tick and lap timers are also held in their own fields.
 * close must run on the main looper and cancels all of these timers and the page controller, after
 * which canRun reports false.
 */
package app.notch;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

public final class StopwatchController implements AutoCloseable {
    /**
     * Matches 1 to 3 digits, a ':' or '.', then 1 to 2 digits, with an optional third group that
     * must reuse the same separator: "12:34" and "1.05.30" match, while "12:34.56" fails as a
     * whole because the backreference demands ':' again.
     */
    public static final Pattern TIME_PATTERN = Pattern.compile("\\d{1,3}([:.])\\d{1,2}(\\1\\d{1,2})?");
    public final IslandContext host;
    public final Handler handler;
    /**
     * Its snapshot is read once in the constructor as the NotificationHolder whose actions and
     * content intent performAction uses.
     */
    public final ModelHolder settings;
	public final ClockPageController control;
    public final NotificationHolder actions;
    public final NotifActionHandler actionHandler;
	public boolean closed;
    public boolean started;
    public final ArrayList timers = new ArrayList();

    public MainThreadSubscriber tickTimer;

    public MainThreadSubscriber lapTimer;

    public StopwatchController(IslandContext host, Handler handler, ModelHolder settings) {
        this.host = Objects.requireNonNull(host);
        this.handler = Objects.requireNonNull(handler);
        this.settings = settings;
        this.actions = (NotificationHolder) settings.snapshot;
        this.control = new ClockPageController((NativeScene) host, handler, NotchPage.STOPWATCH);
		this.actionHandler = new NotifActionHandler(host.service, new FeatureFlagSupplier(this,5), new ErrorForwarder2((NativeScene) host,0), 0);
	}

	/**
	 * Returns true as soon as any non-null action title matches one of the first 108 entries of
	 * AppHolder.startLabels by containsIgnoreCase. A non-null action with a null title throws from
	 * requireNonNull instead of being skipped.
	 */
	public static boolean hasKnownAction(StatusBarNotification notification) {
        Notification.Action[] actions = notification.getNotification().actions;
        if (actions != null) {
            for (Notification.Action action : actions) {
                if (action != null) {
                    CharSequence title = action.title;
                    String text = Objects.requireNonNull(title).toString();
                    String[] knownLabels = AppHolder.startLabels;
                    for (int index = 0; index < 108; index++) {
                        if (TimeTextUtils.containsIgnoreCase(knownLabels[index], text)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The field is cleared before cancel, so the timer is cancelled at most once through this
     * field, and a repeat call finds null and does nothing.
     */
    public final void cancelTickTimer() {
        MainThreadSubscriber timer = this.tickTimer;
        this.tickTimer = null;
        if (timer != null) {
            timer.cancel();
        }
    }

	/**
	 * False once close has run or when the host no longer counts its service as active.
	 */
	public final boolean canRun() {
		if (!this.closed) {
			IslandContext observer = this.host;
			if (observer.isActiveService(observer.service)) {
				return true;
			}
		}
		return false;
	}

	public final MainThreadSubscriber newTimer() {
		// A one-element array lets the completion callback, built before the timer exists, refer
		// to the timer that is stored into it.
		final MainThreadSubscriber[] holder = new MainThreadSubscriber[1];
        holder[0] = new MainThreadSubscriber((NativeScene) this.host, this.handler, new FeatureFlagSupplier(this,5), new TaskCompletionCallback(this,29,holder));
        // Recording each timer lets close cancel it later.
        this.timers.add(holder[0]);
        return holder[0];
    }

    public final void performAction(String label) {
        // Labels are compared ignoring case, and a label only picks an action when that slot is
        // present. Pause and Reset also stop the tick timer first.
        boolean pause = label.equalsIgnoreCase("Pause");
        Notification.Action act = null;
        if (pause && this.actions.actionOne != null) {
            this.cancelTickTimer();
            act = this.actions.actionOne;
        } else if (label.equalsIgnoreCase("Lap") && this.actions.actionTwo != null) {
            act = this.actions.actionTwo;
        } else if (label.equalsIgnoreCase("Resume") && this.actions.actionThree != null) {
            act = this.actions.actionThree;
        } else if (label.equalsIgnoreCase("Reset") && this.actions.actionFour != null) {
            this.cancelTickTimer();
            act = this.actions.actionFour;
        }
        boolean fallback;
        if (act != null) {
            // A matched action is refused with a CancellationException when the handler's flag
            // reports it inactive, so nothing is sent.
            if (!this.actionHandler.isActive.getAsBoolean()) {
                throw new CancellationException("Clock action input retired");
            }
            this.actionHandler.sendAction(act);
            fallback = false;
        } else {
            // No matching action: fall back to the notification's content intent
            fallback = this.actionHandler.sendIntent(this.actions.contentIntent);
        }

        // Only the content-intent path can set this: when sendIntent reports true, the page
        // switches to its paused layout with Resume and Reset shown and Pause and Lap hidden.
        if (fallback) {
            this.control.setVisibilityById(R.id.btn_pause_stopwatch,  false);
            this.control.setVisibilityById(R.id.btn_resume_stopwatch, true);
            this.control.setVisibilityById(R.id.btn_lap_stopwatch,    false);
            this.control.setVisibilityById(R.id.btn_reset_stopwatch,  true);
        }
	}

	public final void onAction(String label) {
        this.host.session.markUsed();
        this.performAction(label);
        // Runs after performAction, so for Pause and Resume these settings override any set by the
        // fallback path: Resume shows Lap and hides Reset, and Pause does the reverse.
        if (!label.equalsIgnoreCase("Pause") && !label.equalsIgnoreCase("Resume")) {
            return;
        }
        boolean resume = label.equalsIgnoreCase("Resume");
        this.control.setVisibilityById(R.id.btn_lap_stopwatch,   resume);
        this.control.setVisibilityById(R.id.btn_reset_stopwatch, !resume);
    }

    public final void runWithCallback(MainThreadSubscriber source, Runnable runnable) {
        // The StopwatchStep and the runnable wrapper are handed to the source together, so what
        // happens when each is invoked depends on MainThreadSubscriber.
        source.subscribeActual(new StopwatchStep(this, source, 1), new RunnableConsumer2(4,runnable));
    }

    /** Shows the time text that a local ticker writes into. */
    public final void prepareViews() {
        this.control.setVisibilityById(R.id.text_stopwatch, true);
    }

    public final void showText(String text) {
        this.control.setTextById(R.id.text_stopwatch, text);
        // The same text goes to the page view and to the host's small stopwatch layout.
        this.host.setSmallText(NotchLayoutType.STOPWATCH, text);
    }

	@Override
	public final void close() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Stopwatch requires Main");
		}
		// Setting closed first makes canRun false before any timer is cancelled.
		this.closed = true;
		this.cancelTickTimer();
		this.cancelLapTimer();
		// The loop walks a copy, so changes made to timers while cancelling cannot disturb it. The
		// list is emptied afterwards.
		ArrayList copy = new ArrayList(this.timers);
		int size = copy.size();
		for (int index = 0; index < size; index++) {
			((MainThreadSubscriber) copy.get(index)).cancel();
		}
		this.timers.clear();
		this.control.close();
	}

	public final void cancelLapTimer() {
        MainThreadSubscriber timer = this.lapTimer;
        this.lapTimer = null;
        if (timer != null) {
            timer.cancel();
        }
    }
}

/*
 * Drives the island's screen recording display: the countdown number and ring, the recording dot,
 * the recording page's title, time and save card, and reactions to recorder notifications. Work is
 * wrapped in RecordingTask objects built from the host scene, the UI handler and a
 * FeatureFlagSupplier of this controller. Tasks from subscribe are tracked in activeTasks, while
 * pendingTask and timeoutTask each hold at most one task. stopRecording resets the flags, keys and
 * views. close calls it, cancels the timeout and every tracked task, then closes the recording
 * page. Step objects such as CountdownTick, DelayedTask5 and TimeoutAction receive this controller
 * and share its fields.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.zentenix.notchscreenview.customviews.CircularProgressView;
import com.telrevia.cook.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.function.Consumer;

public final class ScreenRecordController implements AutoCloseable {

    public final NativeScene host;

    /**
     * Reset by stopRecording and also handed to the recording page.
     */
    public final StopButtonFinder flowState = new StopButtonFinder(false);

    public final RecorderState state = new RecorderState();

    public final TaggedHolder notifier;

    public final Handler handler;

    public final NotifActionHandler dispatcher;

    public final RecordingPage overlayController;

    /**
     * Filled by subscribe. close cancels each task while iterating over a copy, so the loop still
     * runs if a cancel call alters this set.
     */
    public final HashSet activeTasks = new HashSet();

    /**
     * Set by close. canStartRecording returns false once it is true.
     */
    public volatile boolean closed;

    /**
     * currentKey as it was when startTimerIfNeeded last scheduled a task. cancelPendingTask clears
     * it.
     */
    public String lastKey;

    public RecordingTask pendingTask;

    /**
     * The tick posted by showCountdown. resetCountdownView removes it from the handler.
     */
    public CountdownTick countdown;

    public boolean waiting;

    // Set once the overlay's click actions are bound.
    public boolean active;

    /**
     * Stops showCountdown from starting a second countdown. resetCountdownView clears it.
     */
    public boolean countingDown;

    public boolean recording;

    public String currentKey;

    public Notification.Action stopAction;

    public PendingIntent stopIntent;

    /**
     * At most one at a time. startTimeoutTimer cancels the previous task before replacing it.
     */
    public RecordingTask timeoutTask;

    /**
     * The notifier and the dispatcher are both built from the host's accessibility service. The
     * dispatcher also gets a FeatureFlagSupplier of this controller and an ErrorForwarder2 of the
     * host.
     */
    public ScreenRecordController(NativeScene key, Handler handler) {
        this.host = key;
        this.handler = handler;
        AccessibilityService context = key.service;
        NotchSettings prefs = key.prefs;
        this.notifier = new TaggedHolder(context, prefs);
        RecordingPanel screen = RecordingPanel.SCREEN;
        this.overlayController = new RecordingPage(key, handler, screen, this.flowState);
        FeatureFlagSupplier serviceConfig = new FeatureFlagSupplier(this, 0);
        ErrorForwarder2 actionTracker = new ErrorForwarder2(key, 0);
        AccessibilityService context2 = key.service;
        this.dispatcher = new NotifActionHandler(context2, serviceConfig, actionTracker, 1);
    }

    public final void subscribe(Consumer onScreenRecordRequest) {
        // The completion callback is built before the task exists, so it receives this one-element
        // holder and can reach the task once holder[0] is set below.
        RecordingTask[] holder = new RecordingTask[1];
        FeatureFlagSupplier takePermission = new FeatureFlagSupplier(this, 0);
        TaskCompletionCallback forceStopRecording = new TaskCompletionCallback(this, 24, holder);
        Handler uiHandler = this.handler;
        NativeScene context = this.host;
        RecordingTask tw = new RecordingTask(context, uiHandler, takePermission,
                forceStopRecording);
        holder[0] = tw;
        this.activeTasks.add(tw);
        // The consumer runs through runSafely with the new task, and the task stays in activeTasks
        // so close can cancel it.
        tw.runSafely(new ConsumerRunnable(onScreenRecordRequest, tw, 1));
    }

    public final void cancelPendingTask() {
        // Clearing lastKey makes the next startTimerIfNeeded reschedule even when the key is
        // unchanged.
        this.lastKey = null;
        RecordingTask task = this.pendingTask;
        if (task != null) {
            task.cancel();
            this.pendingTask = null;
        }
    }

    public final void resetCountdownView() {
        // Removes any posted tick, then hides and clears the count text and progress ring. Views
        // missing from the small layout are skipped.
        CountdownTick countdownTask = this.countdown;
        if (countdownTask != null) {
            this.handler.removeCallbacks(countdownTask);
        }
        this.countdown = null;
        this.countingDown = false;
        NativeScene context = this.host;
        TextView countView = (TextView) context.views.realSmallLayout.findViewById(R.id.small_textCount);
        if (countView != null) {
            countView.animate().cancel();
            countView.setVisibility(View.GONE);
            countView.setText((CharSequence) null);
        }
        CircularProgressView progressView =
                (CircularProgressView) context.views.realSmallLayout.findViewById(R.id.recordCircularProgress);
        if (progressView != null) {
            progressView.removeCallbacks(progressView.getSpinnerRunnable());
            progressView.setProgress(0);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the current task only when it can still run, currentKey equals lastKey and recording
     * is on. Example: recording with key "a" and a runnable task is left alone, but a change to
     * key "b" replaces the task and sets lastKey to "b". A null currentKey never matches, so it
     * always reschedules.
     */
    public final void startTimerIfNeeded() {
        boolean pendingCurrent = false;
        RecordingTask task = this.pendingTask;
        if (task != null && task.canRun()) {
            pendingCurrent = true;
        }
        String key = this.currentKey;
        boolean sameKey = key != null && key.equals(this.lastKey);
        boolean isRecording = recording;
        if (pendingCurrent && sameKey && isRecording) {
            return;
        }
        // cancelPendingTask clears lastKey, so it must run before lastKey is reassigned on the
        // next line.
        cancelPendingTask();
        this.lastKey = this.currentKey;
        long now = SystemClock.elapsedRealtime();
        FeatureFlagSupplier takePermission = new FeatureFlagSupplier(this, 0);
        Handler uiHandler = this.handler;
        NativeScene context = this.host;
        RecordingTask tw = new RecordingTask(context, uiHandler, takePermission, null);
        this.pendingTask = tw;
        // DelayedTask5 receives the elapsed-realtime start so it can measure from the moment of
        // scheduling.
        tw.runSafely(new DelayedTask5(this, now, tw));
    }

    public final void stopRecording() {
        // Clears the keys, the stop action and its intent, the pending task and the countdown,
        // then hides the recording dot and the save card. close depends on this reset.
        this.flowState.reset();
        this.currentKey = null;
        this.stopIntent = null;
        this.stopAction = null;
        cancelPendingTask();
        resetCountdownView();
        this.recording = false;
        NativeScene context = this.host;
        View view = context.views.realSmallLayout.findViewById(R.id.screenRecordingDot);
        View dot = view;
        if (dot != null) {
            dot.setVisibility(View.GONE);
        }
        RecordingPage controller = this.overlayController;
        controller.setVisibilityById(R.id.card_save_recording, false);
    }

    public final void runWhenOverlayVisible(RecordingTask tw, Runnable action) {
        RecordingPage controller = this.overlayController;
        // A visibility of 0 is what showExpanded sets. Any other value means the page is not
        // expanded, and the action runs at once.
        int stageId = controller.host.state.expandedSlot(controller.stateHolder.stateType).visibility;
        if (stageId != 0) {
            action.run();
            return;
        }
        View view = controller.secondaryView;
        View secondary = view;
        // While the secondary view is showing, the action is deferred through a
        // ScreenRecordingCall kind 9 subscription on the task. Otherwise it runs now.
        if (secondary != null && secondary.getVisibility() == View.VISIBLE) {
            tw.subscribe(new ScreenRecordingCall(this, tw, 9),
                    new RunnableConsumer2(0, action));
        } else {
            action.run();
        }
    }

    public final void showCountdown() {
        NativeScene context = this.host;
        boolean countdownEnabled = true;
        try {
            // A failed preference read keeps the default of true, so the countdown is shown.
            countdownEnabled = ((SharedPreferences) context.prefs.secondary)
                    .getBoolean("key_screen_recorder_countdown", true);
        } catch (Exception e) {
        }
        if (!countdownEnabled) {
            // With the countdown off, only the dot is shown, and nothing is posted.
            View view = context.views.realSmallLayout.findViewById(R.id.screenRecordingDot);
            View dot = view;
            if (dot != null) {
                dot.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        // Returns without a second ticker while a countdown or a recording is already under way.
        if (this.countingDown || this.recording) {
            return;
        }
        TextView countView = (TextView) context.views.realSmallLayout.findViewById(R.id.small_textCount);
        CircularProgressView progressView =
                (CircularProgressView) context.views.realSmallLayout.findViewById(R.id.recordCircularProgress);
        if (countView == null || progressView == null) {
            return;
        }
        this.countingDown = true;
        countView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setIndeterminate(false);
        progressView.setMax(100);
        long start = SystemClock.uptimeMillis();
        // The tick starts from 4, held in a one-element array shared with the CountdownTick. The
        // tick is stored before posting so resetCountdownView can remove it.
        int[] remaining = {4};
        CountdownTick ticker = new CountdownTick(this, start, progressView, remaining, countView);
        this.countdown = ticker;
        this.handler.post(ticker);
    }

    public final void handleNotification(RecordingTask tw, StatusNotification item) {
        StatusBarNotification statusBarNotification = item.statusBarNotification;
        Notification notification = statusBarNotification.getNotification();
        int n = notification.flags;
        // Notifications with either bit of 1536 set (512 or 1024) skip the channel check and end
        // in fail.
        if ((n & 1536) == 0) {
            String packageName = statusBarNotification.getPackageName();
            String channelId = statusBarNotification.getNotification().getChannelId();
            String[][] pairs = AppSupport.SCREEN_RECORDER_DONE_CHANNELS;
            // Reads exactly 15 pairs. SCREEN_RECORDER_DONE_CHANNELS needs at least that many, and any extra
            // pairs are ignored.
            for (int i = 0; i < 15; i++) {
                String[] pair = pairs[i];
                boolean packageMatch = pair[0].equals(packageName);
                // A package match with a different channel keeps the loop going, so one package
                // can list several channels. Only a pair that matches both package and channel
                // cancels the pending task, clears currentKey and subscribes the kind 11 step.
                if (packageMatch) {
                    boolean hit = pair[1].equals(channelId);
                    if (hit) {
                        cancelPendingTask();
                        this.currentKey = null;
                        tw.subscribe(new ScreenRecordingCall(this, tw, 11),
                                new RecordingStepConsumer(this, item, tw, 4));
                        return;
                    }
                }
            }
        }
        // Reached when nothing matched. It ends the task with fail(null).
        tw.fail(null);
    }

    /** Shows the recording page expanded: its root layout (when built) and its expanded slot, as hideViews undoes. */
    public final void showExpanded() {
        RecordingPage page = this.overlayController;
        if (page.rootLayout != null) {
            page.rootLayout.setVisibility(View.VISIBLE);
        }
        // 0 is the value runWhenOverlayVisible treats as expanded.
        this.host.state.setExpandedVisibility(page.stateHolder.stateType, 0);
    }

    public final void updateTitle(RecordingTask tw, StatusNotification item) {
        RecordingPage controller = this.overlayController;
        // Shows the time row and sets the subtitle, hiding it when empty. An empty title falls
        // back to "Screen Recording". The task then always ends with fail(null).
        controller.setVisibilityById(R.id.linScRecorderTime, true);
        controller.setTextById(R.id.txtSubScrnRecord, item.text);
        controller.setVisibilityById(R.id.txtSubScrnRecord, !item.text.isEmpty());
        String text = item.title;
        String title = text;
        if (text.isEmpty()) {
            title = "Screen Recording";
        }
        controller.setTextById(R.id.txtTitleScrnRecord, title);
        tw.fail(null);
    }

    public final void startTimeoutTimer() {
        // Cancels any earlier timeout before replacing it. TimeoutAction runs after 5000 ms unless
        // a later call or close cancels it.
        RecordingTask timeout = this.timeoutTask;
        if (timeout != null) {
            timeout.cancel();
        }
        FeatureFlagSupplier takePermission = new FeatureFlagSupplier(this, 0);
        Handler uiHandler = this.handler;
        NativeScene context = this.host;
        RecordingTask tw = new RecordingTask(context, uiHandler, takePermission, null);
        this.timeoutTask = tw;
        tw.postDelayed(new TimeoutAction(this, tw, 0), 5000L);
    }

    public final boolean canStartRecording() {
        // False after close. Otherwise the host decides whether its service is the active one.
        if (closed) {
            return false;
        }
        NativeScene nativeScene = host;
        AccessibilityService service = nativeScene.service;
        return nativeScene.isActiveService(service);
    }

    @Override
    public final void close() {
        if (closed) {
            return;
        }
        try {
            stopRecording();
        } catch (Throwable th) {
            closed = true;
            RecordingTask timeout = this.timeoutTask;
            if (timeout != null) {
                timeout.cancel();
                this.timeoutTask = null;
            }
            try {
                Iterator it = new HashSet(activeTasks).iterator();
                while (it.hasNext()) {
                    RecordingTask task = (RecordingTask) it.next();
                    task.cancel();
                }
                activeTasks.clear();
            } finally {
                this.overlayController.close();
            }
            throw th;
        }
        closed = true;
        RecordingTask timeout = this.timeoutTask;
        if (timeout != null) {
            timeout.cancel();
            this.timeoutTask = null;
        }
        try {
            Iterator it = new HashSet(activeTasks).iterator();
            while (it.hasNext()) {
                RecordingTask task = (RecordingTask) it.next();
                task.cancel();
            }
            activeTasks.clear();
        } finally {
            this.overlayController.close();
        }
    }
}

/*
 * Runs one of several callbacks chosen by kind, which is fixed at construction along with four
 * captured objects whose types change with the branch. The value handed to accept is read as a
 * different type per branch (an Integer, Boolean, String, Bitmap, LabelFlag or LabeledFlag), and
 * some branches ignore it. Branches 0 to 4 and 16 share one pattern: they hand a reader task to
 * the captured request object, together with a result handler built from the captured strings and
 * the accepted number. Branch 7 builds and submits a kind-8 consumer, so a first color string
 * reaches branch 8 as label and a second arrives as its accepted value.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BaseBundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.List;
import java.util.function.Consumer;

/**
 * Consumer whose action is selected by {@code kind}; the four captured objects are cast and used
 * differently in each case.
 */
public final class ActionConsumer5 implements Consumer {
    /**
     * target, peer, label and extra take a different role in each branch: label and extra are
     * Strings in branches 0 to 4 and 16, but elsewhere hold Booleans, notifications, subscribers,
     * runnables or an int array.
     */
    public final Object extra;
    public final int kind;
    public final Object peer;
    public final Object label;
    public final Object target;

    /**
     * The parameters are stored out of name order: the first becomes target, the second peer, the
     * third label and the fourth extra, and accept reads them only by field, so callers must pass
     * them in that position order for the chosen kind.
     */
    public ActionConsumer5(Object advance, Object target, Object preferenceKey, Object callback, int kind) {
        this.kind = kind;
        this.target = advance;
        this.peer = target;
        this.label = preferenceKey;
        this.extra = callback;
    }
    /**
     * Fixes kind to 17, which has no case of its own and so runs the default branch; num goes to
     * extra and str to label, the reverse of where the five-argument constructor puts its third
     * and fourth arguments.
     */
    public ActionConsumer5(MotionHost motionHost, RecordingTask recordingTask, Integer num, String str) {
        this.kind = 17;
        this.target = motionHost;
        this.peer = recordingTask;
        this.extra = num;
        this.label = str;
    }
    @Override
    public final void accept(Object obj) {
        // Each case reads only the fields it needs and then returns; a field holding the wrong
        // type for the current kind fails with ClassCastException at its cast.
        switch (kind) {
            case 0:
                Integer num = (Integer) obj;
                NotchOverlayController notchOverlayController = (NotchOverlayController) target;
                // Calling getClass() throws NullPointerException at once when target is null,
                // before anything is submitted.
                notchOverlayController.getClass();
                ClockAppearanceRequest clockRequest = (ClockAppearanceRequest) peer;
                // The reader and the ResultDispatcher3 both receive the same controller; the
                // trailing number passed to the dispatcher differs per branch (0, 3, 4, 6 and 8 in
                // branches 0 to 4), so a copied branch must keep its own value.
                clockRequest.submit(new NotchSettingReader(notchOverlayController, 3), new ResultDispatcher3(
                        notchOverlayController, clockRequest, (String) label, (String) extra, num, 0));
                return;
            case 1:
                Integer num2 = (Integer) obj;
                AuthorityNode preferenceMonitor = (AuthorityNode) target;
                AppearanceRequest appearanceRequest = (AppearanceRequest) peer;
                appearanceRequest.submit(new NotchPrefsReader(preferenceMonitor, 3), new ResultDispatcher3(
                        preferenceMonitor, appearanceRequest, (String) label, (String) extra, num2, 3));
                return;
            case 2:
                Integer num3 = (Integer) obj;
                NotchOverlayController notchOverlayController2 = (NotchOverlayController) target;
                notchOverlayController2.getClass();
                FaceAppearanceRequest faceRequest = (FaceAppearanceRequest) peer;
                faceRequest.submit(new PreferenceValueCallable(notchOverlayController2, 1), new ResultDispatcher3(
                        notchOverlayController2, faceRequest, (String) label, (String) extra, num3, 4));
                return;
            case 3:
                Integer num4 = (Integer) obj;
                MusicController musicController = (MusicController) target;
                musicController.getClass();
                MusicSourceTask musicSourceTask = (MusicSourceTask) peer;
                // MusicSourceTask is started with runAsync rather than submit, but receives the
                // same reader-then-dispatcher pair as its neighbours.
                musicSourceTask.runAsync(new PrefsValueCallable(musicController, 3), new ResultDispatcher3(
                        musicController, musicSourceTask, (String) label, (String) extra, num4, 6));
                return;
            case 4:
                Integer num5 = (Integer) obj;
                SingleNotifPresenter singleNotificationPresenter = (SingleNotifPresenter) target;
                singleNotificationPresenter.getClass();
                PanelHolder panelHolder = (PanelHolder) peer;
                panelHolder.submit(new NotchPreferenceReader(singleNotificationPresenter, 3), new ResultDispatcher3(
                        singleNotificationPresenter, panelHolder, (String) label, (String) extra, num5, 8));
                return;
            case 5:
                NativeScene nativeScene = (NativeScene) this.target;
                ScreenLifecycle screenLifecycle = (ScreenLifecycle) this.peer;
                Boolean bool = (Boolean) this.label;
                ActionState actionState = (ActionState) this.extra;
                Boolean bool2 = (Boolean) obj;
                nativeScene.getClass();
                // The padlock flag decides what is posted: true after onResume when the padlock is
                // off, false without resuming when it is on.
                if (!screenLifecycle.padlockActive) {
                    nativeScene.onResume();
                    NotchState.postStateChange(true);
                } else {
                    NotchState.postStateChange(false);
                }
                // The badge is refreshed only when label holds false; a null label would throw on
                // unboxing.
                if (!bool.booleanValue()) {
                    List<NotificationItem> list = nativeScene.config.notificationWindows;
                    // The badge needs both the isNotifEnabled preference (false when unset) and a
                    // non-empty window list, and only the last list entry is consulted for a
                    // picture.
                    boolean showBadge = ((SharedPreferences) nativeScene.prefs.primary).getBoolean("isNotifEnabled", false) && list != null && !list.isEmpty();
                    NotificationItem notificationItem = showBadge ? list.get(list.size() - 1) : null;
                    Bitmap bitmap = notificationItem == null ? null : notificationItem.picture;
                    NotchIconSlot countSlot = NotchIconSlot.ROUND_COUNT;
                    NotchIconSlot avatarSlot = NotchIconSlot.ROUND_AVATAR_PARENT;
                    // With a picture only the round avatar shows, with no picture only the count
                    // shows, and when disabled or empty both are hidden.
                    if (showBadge && bitmap != null) {
                        ImageView imageView = (ImageView) nativeScene.views.roundedSmallLayout.findViewById(R.id.imgDpNotif2Round);
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        nativeScene.setComponentVisibility(countSlot, View.GONE);
                        nativeScene.setComponentVisibility(avatarSlot, View.VISIBLE);
                    } else if (showBadge) {
                        nativeScene.setComponentVisibility(avatarSlot, View.GONE);
                        nativeScene.setComponentVisibility(countSlot, View.VISIBLE);
                        TextView textView = (TextView) nativeScene.presenter.view(countSlot);
                        if (textView != null) {
                            // Example: three windows whose last has no picture show the count text
                            // "3"; showBadge already implies a non-null list here.
                            textView.setText(String.valueOf(list != null ? Integer.valueOf(list.size()) : null));
                        }
                    } else {
                        nativeScene.setComponentVisibility(countSlot, View.GONE);
                        nativeScene.setComponentVisibility(avatarSlot, View.GONE);
                    }
                }
                // Completion is signalled on every path through this branch, whether or not the
                // badge was touched.
                actionState.complete(null);
                return;
            case 6:
                // Ignores the accepted value; shows the countdown and swaps the save card for the
                // stop button before looking at the notification.
                ScreenRecordController screenRecordController = (ScreenRecordController) this.target;
                screenRecordController.showCountdown();
                RecordingPage recordingOverlayManager = screenRecordController.overlayController;
                recordingOverlayManager.setVisibilityById(R.id.btnStopScrnRecording, true);
                recordingOverlayManager.setVisibilityById(R.id.card_save_recording, false);
                StatusNotification statusNotification = (StatusNotification) this.peer;
                BaseBundle extras = statusNotification.notification.extras;
                if (extras != null) {
                    Object chronometerFlag = extras.get("android.showChronometer");
                    // The chronometer flag counts if its stored value prints as "true" or reads as
                    // boolean true, so both string and boolean extras qualify; a title containing
                    // "pause" in any letter case skips showing the time row and starting the
                    // timer.
                    if ((chronometerFlag != null && "true".equals(chronometerFlag.toString())) || extras.getBoolean("android.showChronometer")) {
                        String title = (String) this.label;
                        if (!TimeTextUtils.containsIgnoreCase(title, "pause")) {
                            recordingOverlayManager.setVisibilityById(R.id.linScRecorderTime, true);
                            screenRecordController.startTimerIfNeeded();
                        }
                    }
                }
                // The title is updated on every path, after the timer decision.
                screenRecordController.updateTitle((RecordingTask) this.extra, (StatusNotification) this.peer);
                return;
            case 7:
                // The accepted string is the first color; it becomes label of the kind-8 consumer
                // built below, whose accepted value will be the second color.
                String colorText = (String) obj;
                ScreenRecordController screenRecordController2 = (ScreenRecordController) this.target;
                screenRecordController2.getClass();
                RecordingAction recordingAction = new RecordingAction(screenRecordController2, 1);
                StatusNotification statusNotification3 = (StatusNotification) this.label;
                RecordingDotRunnable dotRunnable = (RecordingDotRunnable) this.extra;
                // For the new consumer, target is the controller, peer is the notification taken
                // from this label, label is the color text and extra is the dot runnable.
                ActionConsumer5 actionConsumer5 = new ActionConsumer5(screenRecordController2, statusNotification3, colorText, dotRunnable, 8);
                ((RecordingTask) this.peer).submit(recordingAction, actionConsumer5);
                return;
            case 8:
                String secondColorText = (String) obj;
                ScreenRecordController screenRecordController3 = (ScreenRecordController) this.target;
                NativeScene scene = screenRecordController3.host;
                Resources resources = scene.service.getResources();
                Context context = scene.service;
                // getIdentifier returns 0 when the package has no id of that name, and the frame
                // lookup is then skipped.
                int frameId = resources.getIdentifier("customeMapFrameLayout", "id", context.getPackageName());
                ViewGroup mapFrameLayout = frameId == 0 ? null : (FrameLayout) scene.views.bigLayout.findViewById(frameId);
                if (mapFrameLayout != null) {
                    mapFrameLayout.removeAllViews();
                }
                FrameLayout remoteFrame = (FrameLayout) screenRecordController3.overlayController.findViewSafe(R.id.frameScreenRecordingRemote);
                if (remoteFrame != null) {
                    StatusNotification statusNotification4 = (StatusNotification) this.peer;
                    // Color.parseColor throws IllegalArgumentException for text it cannot parse,
                    // so both strings must be valid colors; the first comes from label, set by
                    // branch 7.
                    int firstColor = Color.parseColor((String) this.label);
                    int secondColor = Color.parseColor(secondColorText);
                    screenRecordController3.flowState.getClass();
                    StopButtonFinder.inflateNotificationInto(context, statusNotification4.notification, remoteFrame, firstColor, secondColor);
                }
                ((RecordingDotRunnable) this.extra).run();
                return;
            case 9:
                ((MusicIslandController) this.target).applyIcons((BindingHost) this.peer, (MusicInfo) this.label, (DispatchTask7) this.extra);
                return;
            case 10:
                Boolean bool3 = (Boolean) obj;
                MusicIslandController musicIslandController = (MusicIslandController) this.target;
                musicIslandController.getClass();
                BindingHost bindingHost = (BindingHost) this.peer;
                Runnable runnable = (Runnable) this.extra;
                Boolean bool4 = (Boolean) this.label;
                SessionRunnable sessionRunnable = new SessionRunnable(musicIslandController, bindingHost, bool4, runnable, 1);
                // Boolean.TRUE.equals treats a null label like false, so only an explicit true
                // takes the chained path.
                if (!Boolean.TRUE.equals(bool4)) {
                    bindingHost.post(new TaskRunnable5(musicIslandController, 2));
                    musicIslandController.scheduleShow(bindingHost, bool3, sessionRunnable);
                    return;
                } else {
                    bindingHost.chain(new DeferredMusicAction(9, bindingHost, musicIslandController), new DecisionConsumer(musicIslandController, bindingHost, bool3, sessionRunnable, 0));
                    return;
                }
            case 11:
                Bitmap bitmap2 = (Bitmap) obj;
                MusicIslandController musicIslandController2 = (MusicIslandController) this.target;
                musicIslandController2.getClass();
                BindingHost bindingHost2 = (BindingHost) this.peer;
                SessionRunnable sessionRunnable2 = (SessionRunnable) this.extra;
                // The bitmap is published with the flag false, and the follow-up task carries the
                // captured snapshot, host and session runnable.
                musicIslandController2.publishBitmap(bindingHost2, bitmap2, false, new DispatchTask5(musicIslandController2, (MusicSnapshot) this.label, bindingHost2, sessionRunnable2, 21));
                return;
            case 12:
                Boolean bool5 = (Boolean) obj;
                MusicIslandController musicIslandController3 = (MusicIslandController) this.target;
                musicIslandController3.getClass();
                // Hides the small music view only for an explicit true, and label must then be a
                // non-null Boolean; the extra task runs in every case.
                if (Boolean.TRUE.equals(bool5)) {
                    musicIslandController3.hideSmallMusic((BindingHost) this.peer, ((Boolean) this.label).booleanValue());
                }
                ((ActionTask4) this.extra).run();
                return;
            case 13:
                LabelFlag labelFlag = (LabelFlag) obj;
                StopwatchController stopwatchController = (StopwatchController) this.target;
                stopwatchController.getClass();
                String shownLabel = labelFlag.label;
                MainThreadSubscriber stopwatchSubscriber = (MainThreadSubscriber) this.peer;
                int[] repeatCount = (int[]) this.extra;
                StatusBarNotification statusBarNotification = (StatusBarNotification) this.label;
                // A missing or "00:00" label is not processed; the same check is retried after
                // 1000 ms with the same counter and notification.
                if (shownLabel == null || shownLabel.equals("00:00")) {
                    stopwatchSubscriber.schedule(new DispatchTask5(stopwatchController, stopwatchSubscriber, statusBarNotification, repeatCount, 23), 1000L);
                    return;
                }
                TaskRunnable3 stopwatchTask = new TaskRunnable3(stopwatchController, labelFlag, repeatCount, stopwatchSubscriber, statusBarNotification, 5);
                NotificationHolder stopwatchActions = stopwatchController.actions;
                String newLabel = labelFlag.label;
                // repeatCount is a one-element counter shared by reference with the tasks built here: it
                // goes up on a repeated label and is reset to 0 when the label changes.
                if (newLabel.equals(stopwatchActions.packageName)) {
                    // Example: labels "00:05", "00:05", "00:06" leave the counter at 1 after the
                    // second and back at 0 after the third.
                    repeatCount[0] = repeatCount[0] + 1;
                    stopwatchTask.run();
                    return;
                }
                stopwatchActions.packageName = newLabel;
                repeatCount[0] = 0;
                InitTask initTask = new InitTask(stopwatchController, labelFlag, stopwatchTask, 1);
                // When the holder is not dismissible the init task is deferred through
                // runWithCallback; otherwise it runs at once.
                if (!stopwatchActions.dismissible) {
                    stopwatchController.runWithCallback(stopwatchSubscriber, new DeferredViewTask(stopwatchController, 17, initTask));
                    return;
                } else {
                    initTask.run();
                    return;
                }
            case 14:
                Boolean bool6 = (Boolean) obj;
                PendingTaskSet pendingTaskGroup = (PendingTaskSet) target;
                pendingTaskGroup.getClass();
                // Short-circuit evaluation unboxes peer only when the accepted value is not TRUE,
                // so peer may be null when the value is TRUE.
                boolean equals = Boolean.TRUE.equals(bool6);
                MainThreadSubscriber toggleSubscriber = (MainThreadSubscriber) label;
                NotifOptions notifOptions = (NotifOptions) extra;
                // Subscribing with a starter and a toggle consumer happens only for a non-true
                // value with peer true; every other combination goes straight to startGuarded.
                if (!equals && ((Boolean) peer).booleanValue()) {
                    toggleSubscriber.subscribeActual(new StreamStarter(pendingTaskGroup, toggleSubscriber, 0), new NotificationToggleConsumer(pendingTaskGroup, toggleSubscriber, notifOptions, 5));
                    return;
                } else {
                    pendingTaskGroup.startGuarded(toggleSubscriber, notifOptions);
                    return;
                }
            case 15:
                LabeledFlag labeledFlag = (LabeledFlag) obj;
                TimerController timerController = (TimerController) target;
                timerController.getClass();
                String timerName = labeledFlag.name;
                MainThreadSubscriber subscriber = (MainThreadSubscriber) peer;
                // Unlike the stopwatch branch, a missing name ends in onError(null) instead of a
                // retry.
                if (timerName == null) {
                    subscriber.onError(null);
                    return;
                }
                // "00:00" is retried after 1000 ms with the same notification and counter.
                if (timerName.equals("00:00")) {
                    subscriber.schedule(new DispatchTask5(timerController, subscriber, (StatusBarNotification) label, (int[]) extra, 25), 1000L);
                    return;
                }
                TaskRunnable3 timerTask = new TaskRunnable3(timerController, labeledFlag, (int[]) extra, subscriber, (StatusBarNotification) label, 6);
                NotificationRecord2 timerState = timerController.state;
                String previousTag = timerState.tag;
                String duration = labeledFlag.name;
                // A repeated name bumps the shared counter and reruns the task without touching
                // the duration.
                if (duration.equals(previousTag)) {
                    int[] timerRepeatCount = (int[]) extra;
                    timerRepeatCount[0] = timerRepeatCount[0] + 1;
                    timerTask.run();
                    return;
                }
                timerState.tag = duration;
                ((int[]) extra)[0] = 0;
                // A new name is stored, the counter reset and the duration set before the task
                // runs, either deferred through attachFinalCompletion or, when silent, at once.
                timerController.setDuration(duration);
                if (!timerState.silent) {
                    timerController.attachFinalCompletion(subscriber, new DeferredViewTask(timerController, 21, timerTask));
                    return;
                } else {
                    timerTask.run();
                    return;
                }
            case 16:
                Integer num6 = (Integer) obj;
                MotionHost motionHost = (MotionHost) target;
                motionHost.getClass();
                RecordingTask recordingTask = (RecordingTask) peer;
                // Same reader-then-consumer pattern as branches 0 to 4, but results go to a
                // ColorMappingConsumer that also holds label and extra as strings.
                recordingTask.submit(new NotchPreferenceSupplier(motionHost, 3), new ColorMappingConsumer(
                        motionHost, recordingTask, (String) label, (String) extra, num6));
                return;
            default:
                Integer num7 = (Integer) obj;
                MotionHost mediaHost = (MotionHost) target;
                mediaHost.getClass();
                // Reached for kind 17 and any other value without a case; the provider is built
                // from the Integer in extra and the String in label, which is where the
                // four-argument constructor stores them.
                MediaInfoProvider provider = new MediaInfoProvider(mediaHost, (Integer) extra, (String) label, 11);
                RecordingTask mediaTask = (RecordingTask) peer;
                mediaTask.submit(provider, new HostConsumer(mediaHost, mediaTask, 0));
        }
    }
}

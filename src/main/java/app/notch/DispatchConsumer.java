/*
 * Routes every value passed to accept to one of twenty-eight numbered branches plus a default,
 * chosen by the integer kind fixed at construction. Each branch casts the three captured slots to
 * the types it expects, so whoever builds an instance must place matching objects in matching
 * slots for that kind, or accept throws ClassCastException. Many branches take a string from an
 * earlier step and submit a reader plus a follow-up consumer to a queue. Others tint views, resume
 * chained island work, or drive one-second polling loops whose state lives in small shared arrays.
 */
package app.notch;

import androidx.core.graphics.ColorUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

/**
 * Shared consumer whose behaviour is selected by {@link #kind}; the three
 * captured values are interpreted differently by every kind.
 */
public final class DispatchConsumer implements Consumer {
    /**
     * Slot meanings differ per kind; a branch may use any of the three slots or none, and none is
     * null-checked until a branch reads it.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    /**
     * Selects the branch in accept; a value outside 0 to 27 lands in the default branch, which
     * expects the call-overlay layout.
     */
    public final int kind;

    /**
     * Stores the slots exactly as given, so the caller alone must match their types and order to
     * the chosen kind.
     */
    public DispatchConsumer(Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Fixes kind 1 and swaps the slots: the queue goes in primary and the controller in secondary,
     * which is the order the kind 1 branch casts them back in.
     */
    public DispatchConsumer(NotchOverlayController notchOverlayController, ClockAppearanceRequest taskQueue, String string) {
        this.kind = 1;
        this.secondary = notchOverlayController;
        this.primary = taskQueue;
        this.tertiary = string;
    }

    /**
     * Fixes kind 4, placing the runnable in secondary and the force flag in tertiary, as the kind
     * 4 branch reads them.
     */
    public DispatchConsumer(IslandPresentation nativeCallSession, Boolean force, Runnable runnable) {
        this.kind = 4;
        this.primary = nativeCallSession;
        this.tertiary = force;
        this.secondary = runnable;
    }

    /**
     * Stores taskHost in primary, color in secondary and flag in tertiary, with kind passed
     * through, giving the Integer-in-secondary, Boolean-in-tertiary layout that kinds 0 and 5
     * read.
     */
    public DispatchConsumer(Cancelable taskHost, Integer color, int first, int second, ColorStateList tint, Boolean flag, String label, int kind) {
        this.kind = kind;
        this.primary = taskHost;
        this.secondary = color;
        this.tertiary = flag;
    }

    /**
     * The incoming object's type depends on kind: a String, Boolean, Integer, Bitmap, List, result
     * object or a null Void, and each branch casts it.
     */
    @Override
    public final void accept(Object object) {
        // Starts at 0; kind 12 uses it as its button loop index, and kind 17 leaves it untouched,
        // so its fallback border value there is 0.
        int i = 0;
        switch (this.kind) {
            case 0: {
                Integer value = (Integer) object;
                // Unboxing throws NullPointerException if secondary is null. The getClass call on
                // the next line likewise fails fast when tertiary is null.
                int color = (Integer) this.secondary;
                ((Boolean) this.tertiary).getClass();
                ClockAppearanceRequest queue = (ClockAppearanceRequest) this.primary;
                // Same shape as kind 5, differing only in the queue type and the trailing integers
                // passed to the two helpers.
                queue.submit(new ThemedDrawableTask(queue, color, 1), new CallbackDispatcher(queue, 4));
                return;
            }
            case 1: {
                String text = (String) object;
                NotchOverlayController controller = (NotchOverlayController) this.secondary;
                // getClass serves as a null check, so a missing controller throws here before
                // anything is submitted.
                controller.getClass();
                NotchSettingReader styleReader = new NotchSettingReader(controller, 2);
                ClockAppearanceRequest queue = (ClockAppearanceRequest) this.primary;
                String string = (String) this.tertiary;
                // The follow-up receives the controller, queue, captured string and incoming text
                // together with the reader passed to submit.
                queue.submit(styleReader, new ActionConsumer5(controller, queue, string, text, 0));
                return;
            }
            case 2: {
                String text = (String) object;
                AuthorityNode controller = (AuthorityNode) this.primary;
                // Mirrors kind 1 with an AuthorityNode and an AppearanceRequest, but takes the
                // controller from primary and does no explicit null check first.
                NotchPrefsReader styleReader = new NotchPrefsReader(controller, 2);
                AppearanceRequest appearanceRequest = (AppearanceRequest) this.secondary;
                String string = (String) this.tertiary;
                appearanceRequest.submit(styleReader, new ActionConsumer5(controller, appearanceRequest, string, text, 1));
                return;
            }
            case 3: {
                FetchResult fetchResult = (FetchResult) object;
                EventReceiver eventReceiver = (EventReceiver) this.primary;
                DownloadIslandController downloadIslandController = (DownloadIslandController) eventReceiver.target;
                // The install page is the download page: it is brought up (inflated once) before
                // the installed app's label is written into it.
                downloadIslandController.showDownloadLayout();
                // The SourceFactory2 goes to startChild as its first argument, ahead of the
                // DispatchTask5 that carries the fetch result and the captured string.
                SourceFactory2 actionFailureCallback = new SourceFactory2(downloadIslandController, 3);
                CancellableTask2 cancellableTask = (CancellableTask2) this.secondary;
                String string = (String) this.tertiary;
                cancellableTask.startChild(actionFailureCallback, new DispatchTask5(eventReceiver, string, fetchResult, cancellableTask, 4), new ResultConsumer6(eventReceiver, cancellableTask, 1));
                return;
            }
            case 4: {
                Boolean enabled = (Boolean) object;
                IslandPresentation nativeCallSession = (IslandPresentation) this.primary;
                nativeCallSession.getClass();
                // Unboxing throws NullPointerException if tertiary is null.
                boolean force = (Boolean) this.tertiary;
                Runnable runnable = (Runnable) this.secondary;
                // The session schedules the runnable itself only when both force and enabled are
                // false. Otherwise, for example force false with enabled true, it goes through the
                // island renderer.
                if (!force && !enabled) {
                    nativeCallSession.schedule(runnable);
                } else {
                    ModeRunnable modeRunnable = new ModeRunnable(nativeCallSession, runnable, 0);
                    TaskCompletionCallback completionCallback = new TaskCompletionCallback(nativeCallSession, 6, modeRunnable);
                    ActionState state = ((IslandAnimationController) nativeCallSession.host.notchFixedBtn).createRenderer(completionCallback);
                    // While the session is active the renderer's state is kept in pendingCancels
                    // so it can be cancelled later; an inactive session cancels it at once.
                    if (nativeCallSession.isActive()) {
                        nativeCallSession.pendingCancels.add(state);
                    } else {
                        state.cancel();
                    }
                }
                return;
            }
            case 5: {
                Integer value = (Integer) object;
                int color = (Integer) this.secondary;
                ((Boolean) this.tertiary).getClass();
                FaceAppearanceRequest pendingCallback = (FaceAppearanceRequest) this.primary;
                // Same shape as kind 0 but on a FaceAppearanceRequest, with different integers
                // handed to ThemedDrawableTask and CallbackDispatcher.
                pendingCallback.submit(new ThemedDrawableTask(pendingCallback, color, 0), new CallbackDispatcher(pendingCallback, 9));
                return;
            }
            case 6: {
                String text = (String) object;
                // Same controller type as kind 1, but here it comes from primary and the queue
                // from secondary.
                NotchOverlayController controller = (NotchOverlayController) this.primary;
                controller.getClass();
                PreferenceValueCallable styleReader = new PreferenceValueCallable(controller, 4);
                FaceAppearanceRequest pendingCallback = (FaceAppearanceRequest) this.secondary;
                String string = (String) this.tertiary;
                pendingCallback.submit(styleReader, new ActionConsumer5(controller, pendingCallback, string, text, 2));
                return;
            }
            case 7: {
                String text = (String) object;
                MusicController musicController = (MusicController) this.primary;
                musicController.getClass();
                PrefsValueCallable styleReader = new PrefsValueCallable(musicController, 2);
                MusicSourceTask sourceTask = (MusicSourceTask) this.secondary;
                String string = (String) this.tertiary;
                // Uses runAsync on the music source task rather than submit, with the same
                // reader-then-consumer pairing.
                sourceTask.runAsync(styleReader, new ActionConsumer5(musicController, sourceTask, string, text, 3));
                return;
            }
            case 8: {
                Boolean allowed = (Boolean) object;
                TaskGroup taskGroup = (TaskGroup) this.primary;
                taskGroup.getClass();
                // Unboxing throws NullPointerException if the incoming Boolean is null.
                boolean allowedValue = allowed;
                Consumer resultConsumer = (Consumer) this.tertiary;
                // When disallowed, the consumer still receives an answer, Boolean.FALSE, instead
                // of being handed to runTask.
                if (allowedValue) {
                    taskGroup.runTask((TaskHandle) this.secondary, resultConsumer);
                } else {
                    resultConsumer.accept(Boolean.FALSE);
                }
                return;
            }
            case 9: {
                String text = (String) object;
                NativeScene scene = (NativeScene) this.secondary;
                CallbackDispatcher4 colorResolver = new CallbackDispatcher4(scene, 6);
                MainThreadSubscriber subscriber = (MainThreadSubscriber) this.primary;
                String string = (String) this.tertiary;
                // Pairs a colour-resolving task with a ColorBinder that carries the scene,
                // captured string and incoming text to the subscriber's executor.
                subscriber.submitToExecutor(colorResolver, new ColorBinder(subscriber, scene, string, text, 1));
                return;
            }
            case 10: {
                Void unused = (Void) object;
                ((MusicController) this.primary).host.state.suspended = false;
                MainThreadSubscriber subscriber = (MainThreadSubscriber) this.secondary;
                NoticePanel noticePanel = (NoticePanel) this.tertiary;
                // The host is marked not suspended before the subscription starts.
                subscriber.subscribeActual(new ChainedRequestFactory(noticePanel, subscriber, 1), new ErrorCallback3(subscriber, 12));
                return;
            }
            case 11: {
                Void unused = (Void) object;
                MusicController musicController = (MusicController) this.primary;
                // Ends the timer episode first; the times array is then passed by reference to the
                // MediaInfoProvider, so the subscription sees its contents.
                musicController.host.timerOwner.endEpisode(false);
                long[] times = (long[]) this.tertiary;
                MainThreadSubscriber subscriber = (MainThreadSubscriber) this.secondary;
                subscriber.subscribeActual(new MediaInfoProvider(musicController, times, subscriber, 3), new ErrorCallback3(subscriber, 13));
                return;
            }
            case 12: {
                Integer textColor = (Integer) object;
                NotificationAppearanceTask task = (NotificationAppearanceTask) this.primary;
                task.getClass();
                // Unboxing throws NullPointerException if no text colour was delivered.
                int textColorValue = textColor;
                NotificationAppearance settings = task.notifManager;
                NotificationAppearance.applyTextColor(settings, R.id.txtSingleNotifText, textColorValue);
                IntPair2 colors = (IntPair2) this.secondary;
                // The accent is the second colour of the pair. It drives the reply field, the top
                // dot, the icons and the buttons below.
                int accent = colors.second;
                NotificationAppearance.applyTextColor(settings, R.id.etSingleNotifReply, accent);
                NotificationAppearance.applyTextColor(settings, R.id.txtDotSingleNotifTop, accent);
                int clearAllColor;
                // white accent on a black background gets a fixed blue for "clear all"
                if (colors.first == -16777216 && accent == -1) {
                    clearAllColor = Color.parseColor("#79A8FF");
                } else {
                    clearAllColor = accent;
                }
                NotificationAppearance.applyTextColor(settings, R.id.txtSingleNotifClearAll, clearAllColor);
                int[] actionIconIds = NotificationAppearance.ACTION_ICON_IDS;
                // Reads the first five entries of ACTION_ICON_IDS; a view not found in the layout
                // is skipped.
                for (int index = 0; index < 5; index++) {
                    ImageView view = (ImageView) settings.findView(actionIconIds[index], ImageView.class);
                    if (view != null) {
                        view.setImageTintList(ColorStateList.valueOf(accent));
                    }
                }
                // Alpha 38 of 255 is about 15% opacity. For example, a white clear-all colour
                // 0xFFFFFFFF becomes the background tint 0x26FFFFFF.
                NotificationAppearance.applyTintById(settings, R.id.txtSingleNotifClearAll, ColorUtils.setAlphaComponent(clearAllColor, 38));
                int translucentAccent = ColorUtils.setAlphaComponent(accent, 38);
                NotificationAppearance.applyTintById(settings, R.id.relSingleNotifReplyLayout, translucentAccent);
                int[] buttonIds = NotificationAppearance.BUTTON_IDS;
                // Continues from i = 0 and walks the first four BUTTON_IDS, giving each the accent
                // as text colour, a 15% accent background and accent-tinted compound drawables.
                for (; i < 4; i++) {
                    int buttonId = buttonIds[i];
                    NotificationAppearance.applyTextColor(settings, buttonId, accent);
                    NotificationAppearance.applyTintById(settings, buttonId, translucentAccent);
                    TextView view = (TextView) settings.findView(buttonId, TextView.class);
                    HashSet messagingPackages = NotificationUtils.MESSAGING_PACKAGES;
                    if (view != null) {
                        view.setCompoundDrawableTintList(ColorStateList.valueOf(accent));
                    }
                }
                ResultValue notchStyle = (ResultValue) this.tertiary;
                // Submits the background step with the captured style only after all text and tint
                // changes above are applied.
                task.submit(new BackgroundCallable(task, 7, notchStyle), new CallbackDispatcher(task, 14));
                return;
            }
            case 13: {
                String text = (String) object;
                SingleNotifPresenter presenter = (SingleNotifPresenter) this.primary;
                presenter.getClass();
                // Same reader-then-ActionConsumer5 pattern as kinds 1 and 6, here on a presenter
                // and its panel holder.
                NotchPreferenceReader styleReader = new NotchPreferenceReader(presenter, 2);
                PanelHolder panelHolder = (PanelHolder) this.secondary;
                String string = (String) this.tertiary;
                panelHolder.submit(styleReader, new ActionConsumer5(presenter, panelHolder, string, text, 4));
                return;
            }
            case 14: {
                Boolean shown = (Boolean) object;
                NativeScene scene = (NativeScene) this.primary;
                scene.getClass();
                if (!shown) {
                    // elapsedRealtime counts milliseconds since boot, so the gap below stays valid
                    // across wall-clock changes.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    ((ScreenLifecycle) this.secondary).getClass();
                    // Acts only if at least 2000 ms passed since the last screen event. With the
                    // last event at 10,000 ms and now 11,500 ms the gap is 1,500, so nothing is
                    // hidden.
                    if (elapsedRealtime - ScreenLifecycle.lastScreenEventTime >= 2000L) {
                        scene.hideFaceUnlock();
                        // 0 is View.VISIBLE, so the notification icon is shown again after face
                        // unlock is hidden.
                        scene.setNotifIconVisibility(0);
                    }
                }
                ((ActionState) this.tertiary).complete(null);
                return;
            }
            case 15: {
                NativeScene scene = (NativeScene) this.primary;
                // A one-element array through which this branch reports back whether the lock
                // notch applies.
                Boolean[] result = (Boolean[]) this.secondary;
                ActionState state = (ActionState) this.tertiary;
                Boolean locked = (Boolean) object;
                scene.getClass();
                // Both the incoming flag and a device or keyguard lock are required; otherwise
                // notifications are restored and the result is FALSE.
                if (locked && (scene.isDeviceLocked() || scene.isKeyguardLocked())) {
                    // Shows the lock notch only when its small slot is not already visible
                    // (visibility 0).
                    if (scene.state.smallSlot(NotchLayoutType.SCREEN_LOCK).visibility != 0) {
                        scene.showLockNotch();
                    }
                    result[0] = Boolean.TRUE;
                } else {
                    scene.restoreNotifications(false);
                    result[0] = Boolean.FALSE;
                }
                // Completed on both paths, after result[0] has been written.
                state.complete(null);
                return;
            }
            case 16: {
                Void unused = (Void) object;
                NativeScene scene = (NativeScene) this.primary;
                scene.layoutOwner.refreshIsland(false);
                NotchPresentGate presenter = scene.transportOwner;
                // Throws NullPointerException if the scene has no transport owner.
                Objects.requireNonNull(presenter);
                DeferredAction deferredAction = (DeferredAction) this.tertiary;
                DispatchRunnable runnable = new DispatchRunnable(deferredAction, 23);
                ActionState state = (ActionState) this.secondary;
                if (!state.cancelled) {
                    // Bumps the generation before scheduling. If it goes from 4 to 5 and another
                    // run raises it to 6 before the handle is stored, this handle is dropped.
                    long generation = state.generation + 1L;
                    state.generation = generation;
                    ScheduledTask3 handle = presenter.newTask(new ResultDispatcher(state, generation, new RunnableConsumer2(0, runnable), 10));
                    // keep the handle only if no newer job was started meanwhile
                    if (!state.cancelled && state.generation == generation) {
                        state.pending = handle;
                    }
                }
                return;
            }
            case 17: {
                Boolean enabled = (Boolean) object;
                SingleNotifController controller = (SingleNotifController) this.primary;
                controller.getClass();
                // Both getClass calls fail fast on a null controller or a null flag before the
                // presenter check.
                enabled.getClass();
                controller.checkPresenter();
                // A disabled toggle passes 0. An enabled one tints with the accent the panel's
                // action icons already carry (DispatchConsumer kind 12).
                ImageView accentIcon = enabled.booleanValue() ? (ImageView) controller.findView(R.id.imgClearSingleNotif, ImageView.class) : null;
                // Falls back to i, which is 0 here, when the toggle is disabled, the icon is
                // missing or it has no tint list.
                int borderValue = accentIcon != null && accentIcon.getImageTintList() != null ? accentIcon.getImageTintList().getDefaultColor() : i;
                Context context = (Context) this.secondary;
                ActionSupplier toggleTask = new ActionSupplier(controller, context, enabled);
                TaskGroup taskQueue = (TaskGroup) this.tertiary;
                // The computed border value and the same task group go to the consumer that runs
                // after the toggle task.
                taskQueue.submit(toggleTask, new NotificationToggleConsumer(controller, enabled, borderValue, taskQueue, 1));
                return;
            }
            case 18: {
                Boolean visible = (Boolean) object;
                MusicIslandController controller = (MusicIslandController) this.primary;
                controller.getClass();
                if (!visible) {
                    ArtworkMotionController iconController = controller.iconController;
                    BindingHost bindingHost = (BindingHost) this.secondary;
                    iconController.getClass();
                    // The requirement check runs before the close and binding checks, and both run
                    // before any view is touched.
                    ArtworkMotionController.requireMainForArtwork();
                    // A closed icon controller or an invalid binding aborts with
                    // CancellationException, and the tertiary task then does not run.
                    if (iconController.closed || !bindingHost.isValid()) {
                        throw new CancellationException();
                    }
                    iconController.validateViewTarget(((ArtworkViews) iconController.targets).fourth);
                    ImageView imageView = ((ArtworkViews) iconController.targets).fourth;
                    if (imageView != null) {
                        imageView.setVisibility(View.GONE);
                    }
                }
                ((DispatchTask7) this.tertiary).run();
                return;
            }
            case 19: {
                Boolean enabled = (Boolean) object;
                MusicIslandController controller = (MusicIslandController) this.primary;
                NativeScene scene = controller.host;
                NotchViews views = scene.views;
                ResidentViewController residentView = scene.residentController;
                DynamicNotchScroller scroller = views.smallScroller;
                FlexibleRelativeLayout layout = (FlexibleRelativeLayout) (View) this.secondary;
                BindingHost bindingHost = (BindingHost) this.tertiary;
                // Moves the small scroller to page 1 with the given layout, passing an ActionTask4
                // that carries the binding host and controller.
                scroller.applyPageChange(1, layout, new ActionTask4(6, bindingHost, controller), true);
                // A failure in hideIfIdle is logged and not rethrown, so stopping the rotation and
                // chaining the next action still happen.
                try {
                    residentView.hideIfIdle();
                } catch (Exception e) {
                    scene.logActionFailure(e);
                }
                residentView.stopRotation(false);
                bindingHost.chain(new DeferredMusicAction(11, bindingHost, controller), true, true, new FlagSetter(bindingHost, 3));
                return;
            }
            case 20: {
                MusicIslandController controller = (MusicIslandController) this.primary;
                ScheduledTaskRunnable scheduledTask = (ScheduledTaskRunnable) this.secondary;
                BindingHost bindingHost = (BindingHost) this.tertiary;
                Boolean attached = (Boolean) object;
                controller.getClass();
                // Boolean.TRUE.equals treats null as not attached and sends it to the chained
                // path.
                if (Boolean.TRUE.equals(attached)) {
                    // Stage 2 is set before the scheduled task runs, so that task already sees it.
                    controller.stage = 2;
                    scheduledTask.run();
                } else {
                    bindingHost.chain(new DeferredMusicAction(6, bindingHost, controller), true, true, new CallStateConsumer(controller, bindingHost, scheduledTask, 1));
                }
                return;
            }
            case 21: {
                Bitmap bitmap = (Bitmap) object;
                MusicIslandController controller = (MusicIslandController) this.primary;
                controller.getClass();
                NoticeTextExtractor textExtractor = (NoticeTextExtractor) this.tertiary;
                BindingHost bindingHost = (BindingHost) this.secondary;
                // Publishes the delivered bitmap with flag true; kind 22 uses false for its path.
                controller.publishBitmap(bindingHost, bitmap, true, new DeferredViewTask(textExtractor, 13, bindingHost));
                return;
            }
            case 22: {
                BitmapResult result = (BitmapResult) object;
                MusicIslandController controller = (MusicIslandController) this.primary;
                controller.getClass();
                boolean success = result.success;
                ActionTask3 fallback = (ActionTask3) this.tertiary;
                // On failure the fallback runs directly and no bitmap is published.
                if (success) {
                    controller.publishBitmap((BindingHost) this.secondary, result.bitmap, false, fallback);
                } else {
                    fallback.run();
                }
                return;
            }
            case 23: {
                Void unused = (Void) object;
                BindingHost bindingHost = (BindingHost) this.secondary;
                SessionRunnable sessionRunnable = (SessionRunnable) this.tertiary;
                MusicIslandController controller = (MusicIslandController) this.primary;
                controller.getClass();
                // The follow-up is posted through the binding host rather than run inline.
                bindingHost.post(new ScheduledTaskRunnable(controller, bindingHost, sessionRunnable, 1));
                return;
            }
            case 24: {
                String text = (String) object;
                StopwatchController stopwatch = (StopwatchController) this.primary;
                stopwatch.showText(text);
                // The counter array is shared with StopwatchTick, so each tick sees the same
                // count.
                int[] counter = (int[]) this.tertiary;
                MainThreadSubscriber subscriber = (MainThreadSubscriber) this.secondary;
                // Reschedules the next tick 1000 ms after showing the text, forming a one-second
                // loop.
                subscriber.schedule(new StopwatchTick(stopwatch, counter, subscriber, 0), 1000L);
                return;
            }
            case 25: {
                String label = (String) object;
                NativeCallSession session = (NativeCallSession) this.primary;
                session.getClass();
                // A null label falls back to the secondary string, which then must be non-null or
                // isEmpty throws.
                if (label == null) {
                    label = (String) this.secondary;
                }
                // An empty label skips call screening entirely, but the tertiary runnable still
                // runs.
                if (!label.isEmpty()) {
                    session.screeningActive = true;
                    session.callFilter.getClass();
                    // Screening is marked active on the session before the platform call and the
                    // caller label update.
                    PlatformAdapter.setCallScreening(true);
                    session.setCallerLabel(label, null);
                }
                ((Runnable) this.tertiary).run();
                return;
            }
            case 26: {
                String text = (String) object;
                MotionHost motionHost = (MotionHost) this.primary;
                motionHost.getClass();
                NotchPreferenceSupplier motionAction = new NotchPreferenceSupplier(motionHost, 2);
                RecordingTask recordingTask = (RecordingTask) this.secondary;
                String string = (String) this.tertiary;
                recordingTask.submit(motionAction, new ActionConsumer5(motionHost, recordingTask, string, text, 16));
                return;
            }
            case 27: {
                List texts = (List) object;
                DispatchTask poller = (DispatchTask) this.primary;
                String timeText = TimeTextUtils.findTimeText(texts);
                // One-element counter shared across polls of the same loop; it survives between
                // calls because every poll gets the same array.
                int[] unchangedCount = (int[]) this.secondary;
                // A poll with no time text leaves the count unchanged, so polling goes on.
                if (timeText != null) {
                    RecordingOwner panel = (RecordingOwner) poller.owner;
                    if (timeText.equals(panel.lastText)) {
                        unchangedCount[0]++;
                    } else {
                        panel.lastText = timeText;
                        // The second argument is true only the first time a new text appears,
                        // because hasVoice is set right after.
                        panel.showTime(timeText, !panel.hasVoice);
                        panel.hasVoice = true;
                        unchangedCount[0] = 0;
                    }
                }
                int count = unchangedCount[0];
                RecordingTask recordingTask = (RecordingTask) this.tertiary;
                // stop polling once the text stayed the same three times in a row
                if (count >= 3) {
                    recordingTask.cancel();
                } else {
                    // Otherwise the poller is posted again after 1000 ms.
                    recordingTask.postDelayed(poller, 1000L);
                }
                return;
            }
            default: {
                Boolean ready = (Boolean) object;
                CallOverlayController sessionController = (CallOverlayController) this.primary;
                sessionController.getClass();
                boolean readyValue = ready;
                VoipContinuation signal = (VoipContinuation) this.tertiary;
                // Both paths fail the signal with null; only an unready session or an invalid
                // event also resets the controller and queues a restart.
                if (readyValue && ((CallEvent) this.secondary).isValid()) {
                    signal.fail(null);
                } else {
                    signal.fail(null);
                    sessionController.reset();
                    sessionController.enqueue(new RestartTask(sessionController, 1));
                }
                return;
            }
        }
    }
}

/*
 * Multiplexes many small deferred actions into one Runnable: kind picks a branch (cases 0 to 28,
 * plus a default for any other value), target is the object acted on and payload its argument.
 * Each branch casts both to the types it expects, so a kind paired with the wrong objects throws
 * ClassCastException. Many branches share one shape: clear the target's pending handle, return
 * quietly if the target is no longer active, otherwise run the payload and route any exception
 * into the target's own failure method. These guards make a late run after cancellation do
 * nothing.
 */
package app.notch;

import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;

public final class TaskDispatcher implements Runnable {
    public final Object target;
    public final Object payload;
    public final int kind;

    public TaskDispatcher(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // changed is read only in case 8 and collapsedView only in case 6; elsewhere both keep
        // these defaults.
        boolean changed = true;
        View collapsedView = null;
        switch (this.kind) {
            case 0:
                AppSupport.expandViewAnimated((View) target, (AnimatorAttachListener) payload);
                return;
            case 1:
                View detailTextView = ((IslandMasterSwitch) target).detailText;
                // With no detailText the layout params are simply dropped.
                if (detailTextView != null) {
                    detailTextView.setLayoutParams((ViewGroup.MarginLayoutParams) payload);
                }
                return;
            case 2:
                // The payload runs on the view's next animation frame, not now.
                DispatchRunnable2 animationRunnable = (DispatchRunnable2) payload;
                ((FocusHighlightView) target).postOnAnimation(animationRunnable);
                return;
            case 3:
                CancelableDeadline deadline = (CancelableDeadline) target;
                // The handle is cleared before the active check, so the deadline drops its
                // reference to this run even when the payload is skipped.
                deadline.pendingTask = null;
                if (deadline.isActive()) {
                    ((Runnable) payload).run();
                }
                return;
            case 4:
                MusicPresenter presenter = (MusicPresenter) target;
                // All four must hold, and rotatingView is compared by reference, so a run queued
                // for a view the presenter has since replaced does nothing.
                if (presenter.isRotationEnabled() && MusicPresenter.rotationActive && presenter.isPlaying() && presenter.rotatingView == (ImageView) payload) {
                    presenter.startRotation(true);
                    return;
                }
                return;
            case 5:
                ProgressTask task = (ProgressTask) target;
                Exception e = (Exception) payload;
                // published limits delivery to once; a second run for the same task returns
                // without calling back.
                if (!task.published) {
                    task.published = true;
                    task.owner.pendingTasks.remove(task);
                    // Any of four states turns the result into a CancellationException: task
                    // cancelled, owner inactive, condition false, or a non-async task whose owner
                    // generation moved on. Example: async false, startVersion 3, generation 4
                    // gives cancellation even when e is null; otherwise e passes through
                    // unchanged.
                    Exception error = task.cancelled || !task.owner.isActive() || !task.condition.getAsBoolean() || (!task.async && task.startVersion != task.owner.generation) ? new CancellationException("Actual Music progress cancelled") : e;
                    task.callback.onResult(null, error);
                    return;
                }
                return;
            case 6:
                NestedBitSet stateRecorder = (NestedBitSet) target;
                // Nothing happens unless the recorder is expanded at run time.
                if (!stateRecorder.isExpanded()) {
                    return;
                }
                CollapsedHandoff handoff = (CollapsedHandoff) stateRecorder.next;
                handoff.ready = true;
                NotchPageHost notchManager = handoff.owner;
                handoff.collapsedView = notchManager.getIconView();
                View view = handoff.collapsedView;
                if (view != null) {
                    // collapsedView stays null when there is no icon view, which the next check
                    // turns into a failure.
                    collapsedView = view.getRootView();
                }
                handoff.rootView = collapsedView;
                if (handoff.rootView == null) {
                    // Failing returns before the payload runs and before either invalidate.
                    handoff.fail(new IllegalStateException("No current collapsed target"));
                    return;
                }
                // Layout is synced before the payload runs, and both views are invalidated only
                // after it.
                CollapsedHandoff.syncCollapsedLayout(handoff);
                ((DelayedRunnable) payload).run();
                notchManager.getMotionLayout().invalidate();
                handoff.rootView.invalidate();
                return;
            case 7:
                LiquidSliderView liquidSliderView = (LiquidSliderView) target;
                // Steps down by 1 with a floor of 0, then reports the rounded value: 3.4 becomes
                // 2.4 and reports 2; 0.6 becomes 0.0 and reports 0.
                liquidSliderView.setValue(Math.max(0.0f, liquidSliderView.getValue() - 1.0f));
                int round = Math.round(liquidSliderView.getValue());
                SettingChangeListener changeListener = (SettingChangeListener) payload;
                changeListener.onValueChanged(round);
                return;
            case 8:
                NotchMorePage morePage = (NotchMorePage) target;
                morePage.getClass();
                List<?> foldingFeatures = (List<?>) ((WindowLayoutInfoWrapper) payload).features;
                boolean hasFoldingFeature = false;
                Iterator<?> iterator = foldingFeatures.iterator();
                while (iterator.hasNext()) {
                    // Any non-null entry counts as a folding feature; null entries are skipped.
                    if (iterator.next() != null) {
                        hasFoldingFeature = true;
                        break;
                    }
                }
                // Only when the window reports none, and only on API level R or later, does the
                // sensor check decide; below R an empty list leaves false.
                if (!hasFoldingFeature && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SensorManager manager = morePage.activity.getSystemService(SensorManager.class);
                    // 36 is the hinge angle sensor type
                    if (manager == null || manager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE) == null) {
                        // A missing SensorManager or missing sensor clears changed, which then
                        // becomes the result.
                        changed = false;
                    }
                    hasFoldingFeature = changed;
                }
                AppSettingsHelper settingsHelper = morePage.prefs;
                // The preference is written only when it differs from the stored value (default
                // false), but sliders sync on every run.
                if (settingsHelper.notchPrefs.getBoolean("ConfigFoldingStatus", false) != hasFoldingFeature) {
                    PreferenceUtils.putBooleanPreference(settingsHelper.notchPrefs, "ConfigFoldingStatus", hasFoldingFeature);
                }
                morePage.syncSliders();
                return;
            case 9:
                NotchMorePage page = (NotchMorePage) target;
                // An inactive page ignores the run; otherwise settings migrate before the UI
                // refresh and the two session actions, in that order.
                if (page.isActive()) {
                    AppSettingsHelper pageSettings = page.prefs;
                    CookUtils.migrateTripleIslandSettings(pageSettings.notchPrefs, pageSettings.islandPrefs, (ModeFlags) payload, page.defaultNotchWidth());
                    page.refreshSettingsUi();
                    page.withSession(new LayoutApplier(page, 3), false);
                    page.withSession(new SessionAction(0), false);
                    return;
                }
                return;
            case 10:
                NotificationReplyHelper replyHelper = (NotificationReplyHelper) target;
                replyHelper.getClass();
                NotificationItem item = (NotificationItem) payload;
                // Pending dismissals are cancelled only for items carrying a notification; the
                // CompletionHandler is posted either way.
                if (item.notification != null) {
                    replyHelper.feature.controller.pendingDismissals.cancelMatching(item);
                }
                NotchFeatureHelper featureHelper = replyHelper.feature;
                NotificationSession session = featureHelper.controller;
                session.getClass();
                session.post(new CompletionHandler(session, 5));
                return;
            case 11:
                ScopedResources scopedResources = (ScopedResources) target;
                if (scopedResources.isActive()) {
                    NotificationItem current = scopedResources.getNotificationAt(scopedResources.getCurrentIndex());
                    NotificationItem pending = (NotificationItem) payload;
                    // Starts the multi-picture only if the item shown now still matches the
                    // payload item, so a request outdated by paging does nothing.
                    if (ScopedResources.isSameNotification(current, pending)) {
                        scopedResources.startMultiPicture(pending.packageName, new ErrorDispatcher(scopedResources, 4));
                        return;
                    }
                    return;
                }
                return;
            case 12:
                ScopedResources resources = (ScopedResources) target;
                // The refresh needs an adapter, but the continuation is failed with null on every
                // run, adapter or not.
                MultiNotifAdapter adapter = resources.currentAdapter();
                if (adapter != null) {
                    adapter.refreshItem(resources.getCurrentIndex());
                }
                ((PagedContinuation) payload).fail(null);
                return;
            case 13:
                Runnable runnable = (Runnable) payload;
                RefreshContinuation continuation = (RefreshContinuation) target;
                // Clearing refreshTask first frees the slot even when the run is skipped.
                continuation.refreshTask = null;
                // Skipped once done or when the owner cannot show; an exception from the payload
                // goes to failWith instead of the caller.
                if (continuation.done || !continuation.owner.canShow()) {
                    return;
                }
                try {
                    runnable.run();
                    return;
                } catch (Exception ex) {
                    continuation.failWith(ex);
                    return;
                }
            case 14:
                ((MusicSourceTask) target).fail((Exception) payload);
                return;
            case 15:
                ((ServiceTask) target).runGuarded((Runnable) payload);
                return;
            case 16:
                ((NotchBinder) target).removeSlide((SlideAnimationState) payload);
                return;
            case 17:
                RetrieverTask retrieverTask = (RetrieverTask) target;
                MediaConnectTask connectTask = (MediaConnectTask) payload;
                // Runs only while the retriever is alive; a failure completes it with a null
                // result and the exception.
                if (retrieverTask.isAlive()) {
                    try {
                        connectTask.run();
                        return;
                    } catch (Exception ex) {
                        retrieverTask.complete(null, ex);
                        return;
                    }
                } else {
                    return;
                }
            case 18:
                IconLoadRequest loadRequest = (IconLoadRequest) target;
                Runnable runnable2 = (Runnable) payload;
                // A cancelled request skips both the owner check and the payload.
                if (loadRequest.cancelled) {
                    return;
                }
                try {
                    // checkServiceOwner() runs first; an exception from it or from the payload fails the
                    // request.
                    loadRequest.host.checkServiceOwner();
                    runnable2.run();
                    return;
                } catch (Exception ex) {
                    loadRequest.finish(ex);
                    return;
                }
            case 19:
                if (((NativeReturnOwner) target).isValid()) {
                    ((Runnable) payload).run();
                    return;
                }
                return;
            case 20:
                ((NativeReturnOwner) target).releaseBoundView((BoundView) payload);
                return;
            case 21:
                Runnable runnable3 = (Runnable) payload;
                ScheduledTask3 scheduledTask = (ScheduledTask3) target;
                // The payload runs only while the task is active.
                if (scheduledTask.isActive()) {
                    try {
                        runnable3.run();
                        return;
                    } catch (Exception ex) {
                        // Activity is checked again after the failure: an inactive task swallows
                        // the exception, a retryable one retries, and any other completes with
                        // FALSE and no error.
                        if (scheduledTask.isActive()) {
                            if (!scheduledTask.retryable) {
                                scheduledTask.complete(Boolean.FALSE, null);
                                return;
                            } else {
                                scheduledTask.retry();
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            case 22:
                SizeAnimationBuilder sizeAnimationBuilder = (SizeAnimationBuilder) target;
                SizeAnimator animator = (SizeAnimator) payload;
                sizeAnimationBuilder.getClass();
                // Animation continues only if this animator is still the one registered for the
                // anchor view in SizeAnimator.animators and has not finished.
                if (SizeAnimator.animators.get((View) sizeAnimationBuilder.anchorView) == animator && !animator.finished) {
                    SizeAnimator.animateSize(animator);
                    return;
                }
                // A superseded or cancelled animator is only released, and only while the
                // resizer's sizeState is 1 (as in animateSize); otherwise nothing happens.
                if (((NotchResizer) ((FeatureRoute) animator.owner.secondary).target).sizeState == 1) {
                    animator.releaseOnce();
                    return;
                }
                return;
            case 23:
                NotificationAppearanceTask appearanceTask = (NotificationAppearanceTask) target;
                Exception failure = (Exception) payload;
                // A cancelled task swallows the failure.
                if (!appearanceTask.cancelled) {
                    appearanceTask.fail(failure);
                    return;
                }
                return;
            case 24:
                ((NotificationDismissal) target).collapseThen((Runnable) payload);
                return;
            case 25:
                ((NotificationDismissal) ((WeatherForecast) target).owner).collapse(false, (TaskDispatcher) payload);
                return;
            case 26:
                NotifQueue queue = (NotifQueue) target;
                queue.getClass();
                NotificationEntry entry = (NotificationEntry) payload;
                NotificationController controller = queue.host;
                controller.getClass();
                // The entry is shown only while FloatingNotifService.isTracked still knows its
                // key; otherwise the run does nothing.
                if (FloatingNotifService.isTracked(entry.key)) {
                    NotificationSession.showEntry(controller.host, entry.key, entry.notification);
                    return;
                }
                return;
            case 27:
                TransitionTask3 transitionTask3 = (TransitionTask3) payload;
                NotificationExpander expander = (NotificationExpander) target;
                // Same guard as case 13 without a handle to clear: runs only when expansion is
                // allowed and routes failures to failWith.
                if (expander.canExpand()) {
                    try {
                        transitionTask3.run();
                        return;
                    } catch (Exception ex) {
                        expander.failWith(ex);
                        return;
                    }
                } else {
                    return;
                }
            case 28:
                NotificationExpander layoutExpander = (NotificationExpander) target;
                // The pending layout runnable is cleared before the check, as in case 13.
                layoutExpander.layoutRunnable = null;
                if (!layoutExpander.canExpand()) {
                    return;
                }
                RectF bounds = (RectF) payload;
                // Non-null bounds animate the card first; null bounds run the continuation's
                // steps (hide the other views, play the motion to its end) at once.
                if (bounds != null) {
                    // A null notifData picks the single-notification ids, otherwise the
                    // multi-notification ids; both lookups follow the same choice.
                    int sizeLayoutId = layoutExpander.notifData == null ? R.id.notifSingleSizeLayout : R.id.notifSizeLayout;
                    int iconParentId = layoutExpander.notifData == null ? R.id.cardLeftBigIconParentSingleNotif : R.id.cardLeftBigIconParentMultiNotif;
                    View sizeLayout = layoutExpander.popupLayout.findViewById(sizeLayoutId);
                    View iconRootView = layoutExpander.popupLayout.findViewById(iconParentId);
                    TransitionTask3 cardContinuation = new TransitionTask3(layoutExpander, 1);
                    // Without a size layout the card continuation runs at once; otherwise a
                    // CancelableOpening is stored in animationHandle and then started, with the
                    // context's extra as its Handler.
                    if (sizeLayout == null) {
                        cardContinuation.run();
                        return;
                    }
                    (layoutExpander.animationHandle = new CancelableOpening(new CardState(layoutExpander, sizeLayout, iconRootView, sizeLayoutId, iconParentId, cardContinuation), bounds, (Handler) layoutExpander.context.extra)).start();
                    return;
                }
                try {
                    // A failure while hiding views or starting the transition goes to failWith.
                    layoutExpander.hideOtherViews();
                    layoutExpander.motionLayout.transitionToEnd();
                    return;
                } catch (Exception ex) {
                    layoutExpander.failWith(ex);
                    return;
                }
            default:
                NotificationLoad imageRequest = (NotificationLoad) target;
                // Both references are cleared first, so the request drops its pending check and
                // view before deciding anything.
                imageRequest.pendingCheck = null;
                imageRequest.anchorView = null;
                // The payload runs only when the request is not cancelled and the host is not
                // closed, yet the request leaves host.pool in every case; ArrayList.remove(Object)
                // drops only its first occurrence.
                if (!imageRequest.cancelled && !imageRequest.host.closed) {
                    ((Runnable) payload).run();
                }
                ((ArrayList) imageRequest.host.pool).remove(imageRequest);
                return;
        }
    }
}

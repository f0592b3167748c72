/*
 * Runs one deferred action picked by mode against a single target, for posting to a handler or
 * executor as a Runnable. Each case casts the target to its own type and makes one or a few calls
 * on it. A target of another type throws ClassCastException. Any mode outside 0 to 28, negative
 * ones included, runs the live alerts branch.
 */
package app.notch;

import android.app.Activity;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.common.BaseRoundCornerProgressBar;
import com.zentenix.notchscreenview.activity.CallActivity;
import com.zentenix.notchscreenview.customClockViews.AnalogClock;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.google.android.material.carousel.CarouselLayoutManager;

import cook.brand.BrandIconView;

public final class DeferredAction implements Runnable {
    public final Object target;
    public final int mode;

    public DeferredAction(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Mode and target type must be created as a matching pair; the switch trusts the cast.
        switch (this.mode) {
            case 0: {
                AnalogClock clock = (AnalogClock) this.target;
                // Moves to page index 2, and true asks for a smooth scroll instead of a jump.
                clock.viewPager.setCurrentItem(2, true);
                return;
            }
            case 1: {
                WindowBlurBridge bridge = (WindowBlurBridge) this.target;
                // The failure flag is reset before the next update is scheduled.
                bridge.attachFailed = false;
                bridge.scheduleUpdate();
                return;
            }
            case 2:
                // invalidate() redraws the bar, primary progress included.
                ((BaseRoundCornerProgressBar) this.target).invalidate();
                return;
            case 3: {
                BrandIconView icon = (BrandIconView) this.target;
                int defaultPresetIndex = BrandIconView.DEFAULT_PRESET_INDEX;
                icon.applyBrandIcon();
                return;
            }
            case 4: {
                CallActivity activity = (CallActivity) this.target;
                // Both the attached flag and the feature check must hold; otherwise the resume is
                // skipped without any other effect.
                if (activity.pageAttached && activity.checkFeatureAllowed()) {
                    PageManager.onActivityResumed(activity);
                }
                return;
            }
            case 5: {
                // Setting the alignment again drops the cached keylines and requests a layout.
                CarouselLayoutManager manager = (CarouselLayoutManager) this.target;
                manager.setCarouselAlignment(manager.getCarouselAlignment());
                return;
            }
            case 6: {
                Animator2 animator = (Animator2) this.target;
                animator.setActive(true);
                return;
            }
            case 7: {
                BaseActivity activity = (BaseActivity) this.target;
                activity.invalidateOptionsMenu();
                return;
            }
            case 8: {
                Pending pending = (Pending) this.target;
                Runnable runnable = pending.runnable;
                // The stored runnable runs at most once, because the field is cleared after it
                // returns. If the runnable throws, the field stays set and a later run tries it
                // again.
                if (runnable != null) {
                    runnable.run();
                    pending.runnable = null;
                }
                return;
            }
            case 9: {
                Observer listener = (Observer) this.target;
                Observer.flush(listener);
                return;
            }
            case 10: {
                PendingArrival event = (PendingArrival) this.target;
                // A null or no longer valid event does nothing. A valid one clears the shared
                // pending arrival before the active check, so an inactive event is consumed with
                // no focus change.
                if (event != null && NotchFocusController.isPendingValid(event)) {
                    NotchFocusController.pendingArrival = null;
                    if (!event.active) {
                        return;
                    }
                    DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
                    // Focus is attempted only when the service state refreshes, a current scroller
                    // exists, and that scroller has a live service.
                    if (NotchFocusController.refreshServiceState()
                            && scroller != null
                            && NotchFocusController.hasLiveService(scroller)) {
                        NotificationItem item = NotchFocusController.currentRecord();
                        ScrollSnapshot snapshot = event.snapshot;
                        // When the snapshot is stale for the current record's notification key,
                        // the action ends without focusing.
                        if (item != null
                                && item.notification != null
                                && NotchSessionState.INSTANCE.isStale(
                                        snapshot, item.notification.getKey(), item.notification)) {
                            return;
                        }
                        // If focusing the snapshot fails, ensureFocusVisible runs as the fallback.
                        if (!NotchFocusController.tryFocusNotification(
                                scroller, snapshot, false, null)) {
                            NotchFocusController.ensureFocusVisible();
                        }
                    }
                }
                return;
            }
            case 11: {
                Notifier notifier = (Notifier) this.target;
                notifier.notifyChanged();
                return;
            }
            case 12: {
                StopListener listener = (StopListener) this.target;
                listener.stop();
                return;
            }
            case 13: {
                BluetoothIconAdapter adapter = (BluetoothIconAdapter) this.target;
                RecyclerView recyclerView = adapter.recyclerView;
                // The scroll is skipped when the recycler view now holds a different adapter or is
                // detached from its window.
                if (recyclerView.getAdapter() == adapter && recyclerView.isAttachedToWindow()) {
                    recyclerView.scrollToPosition(0);
                }
                return;
            }
            case 14: {
                ChargingPanel2 panel = (ChargingPanel2) this.target;
                panel.show();
                return;
            }
            case 15: {
                NotchBinder binder = (NotchBinder) this.target;
                binder.refreshSwitchImage();
                return;
            }
            case 16: {
                TimedCallback callback = (TimedCallback) this.target;
                callback.finishWith("TIMED_OUT");
                return;
            }
            case 17: {
                ChargingSettingObserver observer = (ChargingSettingObserver) this.target;
                // Released observers ignore the action. Otherwise the version is bumped, the
                // pending job is detached from the field before it is cancelled, and the refresh
                // runs last.
                if (!observer.released) {
                    observer.version++;
                    SettingsHelper.recordEvent(1);
                    CallbackJob job = observer.pendingTask;
                    observer.pendingTask = null;
                    if (job != null) {
                        job.cancel();
                    }
                    observer.refreshAction.run();
                }
                return;
            }
            case 18: {
                CallbackJob callbackJob = (CallbackJob) this.target;
                callbackJob.run();
                return;
            }
            case 19: {
                ClockAppearanceRequest preview = (ClockAppearanceRequest) this.target;
                preview.cancel();
                return;
            }
            case 20: {
                BreadcrumbSnapshot snapshot = (BreadcrumbSnapshot) this.target;
                try {
                    // Blocks the running thread for 15 seconds before reading process exits.
                    Thread.sleep(15000L);
                    CrashDiagnostics.reportProcessExits(snapshot);
                    // Old and surplus reports are dropped before the upload, so the queue stays
                    // trimmed even if the upload throws.
                    CrashDiagnostics.reportStore.cleanOldFiles(System.currentTimeMillis());
                    RenderHelper.uploadCrashReports(CrashDiagnostics.reportStore);
                } catch (Throwable failure) {
                    Log.w("CookCrashReporter", "deferred crash diagnostics failed", failure);
                }
                return;
            }
            case 21: {
                PopupBlockerCallback callback = (PopupBlockerCallback) this.target;
                DisablePopups dp = callback.owner;
                // Two seconds after the companion chooser launched, the wait dialog that
                // beginAssociationFlow showed is dismissed.
                if (dp.canUpdateUi()) {
                    // canUpdateUi() guards the dismissal, so nothing is dismissed once the UI can
                    // no longer be updated.
                    dp.flow.dismissCurrent();
                }
                return;
            }
            case 22: {
                CornerRadiusController controller = (CornerRadiusController) this.target;
                controller.refreshControls();
                return;
            }
            case 23: {
                NotifBorderColorController controller = (NotifBorderColorController) this.target;
                controller.refreshPreviews();
                return;
            }
            case 24: {
                NotchPreviewController controller = (NotchPreviewController) this.target;
                controller.syncWidthWithCache();
                return;
            }
            case 25: {
                CookDisplayRequest request = (CookDisplayRequest) this.target;
                request.retryOrTimeout();
                return;
            }
            case 26: {
                TimedRequest timedRequest = (TimedRequest) this.target;
                timedRequest.cancel();
                return;
            }
            case 27: {
                AppearanceRequest request = (AppearanceRequest) this.target;
                request.finish(null);
                return;
            }
            case 28: {
                AlertPanel panel = (AlertPanel) this.target;
                panel.pendingShow = false;
                // pendingShow is cleared even when the panel is not ready, and in that case no
                // update happens.
                if (panel.isReady()) {
                    panel.update();
                }
                return;
            }
            default: {
                LiveAlertsController controller = (LiveAlertsController) this.target;
                // Once the controller is closed nothing is applied. Otherwise the settings are
                // reread using the panel's current divisor, then notch info and density are read
                // from the host activity.
                if (!controller.closed) {
                    AlertPanel panel = (AlertPanel) controller.panel;
                    panel.applyConfig(controller.readSettings(panel.config.divisor));
                    Activity activity = (Activity) controller.host;
                    panel.setNotchInfo(AvatarCache.getNotchInfo(activity));
                    panel.setDensity(GeometryHelper.read(activity));
                }
                return;
            }
        }
    }
}

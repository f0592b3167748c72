/*
 * Runnable that shows or hides small island pages for a NativeScene as one step of an ActionState
 * job. Mode 0 hides the hotspot page, or presents it once the island-enabled flag is known,
 * fetching that flag asynchronously when it is still null. Mode 1 shows or hides the
 * download/upload page and then queues a follow-up step. Each asynchronous step bumps the job's
 * generation and wraps its callback with that number, so results and handles from an older step
 * can be told apart from the current one.
 */
package app.notch;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import android.view.View;

import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class PageRunnable implements Runnable {
    /**
     * The slots are untyped so both modes can share them: mode 0 stores two CallbackDispatchers,
     * and mode 1 stores an onReady supplier and an error task.
     */
    public final Object onDone;
    public final Object onResult;
    public final int mode;
    public final Object request;
    public final boolean expanded;
    public final NativeScene host;
    public final ActionState job;

    /**
     * Mode 1 constructor; withArtwork is stored as expanded and chooses between showing and hiding
     * the page.
     */
    public PageRunnable(NativeScene host, boolean withArtwork, ConstantSupplier constantSupplier, TaskRunnable3 source, ActionState job, BooleanSupplier onReady, NotificationActionTask onError) {
        this.mode = 1;
        this.host = host;
        this.expanded = withArtwork;
        this.request = source;
        this.job = job;
        this.onDone = onReady;
        this.onResult = onError;
    }

    /**
     * Mode 0 constructor; showHotspot true presents the hotspot page, and false hides it.
     */
    public PageRunnable(CallbackDispatcher successCallback, CallbackDispatcher errorCallback, ValidityCheck invalidate, ActionState currentJob, NativeScene view, boolean showHotspot) {
        this.mode = 0;
        this.host = view;
        this.expanded = showHotspot;
        this.request = invalidate;
        this.job = currentJob;
        this.onDone = successCallback;
        this.onResult = errorCallback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                NativeScene scene = this.host;
                boolean showHotspot = this.expanded;
                ValidityCheck invalidate = (ValidityCheck) this.request;
                ActionState currentJob = this.job;
                CallbackDispatcher successCallback = (CallbackDispatcher) this.onDone;
                CallbackDispatcher errorCallback = (CallbackDispatcher) this.onResult;
                if (!showHotspot) {
                    ViewSlot hotspotSlot = scene.state.smallSlot(NotchLayoutType.HOTSPOT);
                    FlexibleRelativeLayout missingLayout = (FlexibleRelativeLayout) hotspotSlot.view;
                    // The hotspot slot must already hold its view; an empty slot is treated as an
                    // invalid state.
                    if (missingLayout == null) {
                        throw new InvalidStateException("Actual Small hotspot page");
                    }
                    // The job completes at once when the hide does not start or the overlay is
                    // suppressed. Otherwise the follow-up goes through a new call owner.
                    if (!scene.hideHotspotLayout(missingLayout, new DispatchTask7(scene, invalidate, missingLayout, 18))) {
                        currentJob.complete(null);
                    } else if (scene.isOverlaySuppressed()) {
                        currentJob.complete(null);
                    } else {
                        CallbackDispatcher5 nativeCallback = new CallbackDispatcher5(scene, currentJob, 4);
                        if (!currentJob.cancelled) {
                            // Example: generation 4 becomes snapshot 5. If another step bumps it
                            // to 6 before newCallOwner returns, the check below fails and the
                            // stale handle is not stored as pending.
                            long snapshot = currentJob.generation + 1;
                            currentJob.generation = snapshot;
                            ActionState cancelable = scene.newCallOwner(new ResultDispatcher(currentJob, snapshot, nativeCallback, 10));
                            // Keep the handle only if no newer step was started meanwhile
                            if (!currentJob.cancelled && currentJob.generation == snapshot) {
                                currentJob.pending = cancelable;
                            }
                        }
                    }
                } else {
                    boolean hasLiveBlock = scene.config.isModeAllowed(false);
                    IslandAnimationController presentSnapshot = scene.session.getAnimationController();
                    Boolean islandEnabled = presentSnapshot.islandEnabled;
                    // With the flag already known, the hotspot is presented directly. Otherwise
                    // the animation controller is queried asynchronously, with a callback built
                    // from the same arguments presentHotspot takes.
                    if (islandEnabled != null) {
                        scene.presentHotspot(currentJob, hasLiveBlock, islandEnabled, invalidate, successCallback, errorCallback);
                    } else {
                        ResultCallback6 dispatcher = new ResultCallback6(successCallback, errorCallback, invalidate, currentJob, scene, hasLiveBlock);
                        if (!currentJob.cancelled) {
                            long snapshot = currentJob.generation + 1;
                            currentJob.generation = snapshot;
                            ResultDispatcher nativeCallback = new ResultDispatcher(currentJob, snapshot, dispatcher, 10);
                            ListenerCanceler requestBuilder = scene.submitAsync(new AccessibilityServiceSupplier(scene, presentSnapshot, 0), nativeCallback);
                            if (!currentJob.cancelled && currentJob.generation == snapshot) {
                                currentJob.pending = requestBuilder;
                            }
                        }
                    }
                }
            }
            default -> {
                NativeScene scene = this.host;
                boolean hasLiveBlock = this.expanded;
                TaskRunnable3 request = (TaskRunnable3) this.request;
                ActionState currentJob = this.job;
                BooleanSupplier onReady = (BooleanSupplier) this.onDone;
                NotificationActionTask onError = (NotificationActionTask) this.onResult;
                ViewVisibilityOwner visibilityModel = scene.state;
                FlexibleRelativeLayout missingLayout = (FlexibleRelativeLayout) visibilityModel.smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).view;
                // A missing download/upload view fails fast with this message.
                Objects.requireNonNull(missingLayout, "Actual Download Small");
                if (hasLiveBlock) {
                    boolean hasLiveBlockFlag = scene.config.isModeAllowed(false);
                    boolean hasFeature = scene.prefs.isIslandEnabled();
                    // The show is skipped and request runs directly when the mode is not allowed,
                    // the island is disabled, the page is already visible in both the slot record
                    // and the view, or no cached tag exists. Returning here also skips the
                    // follow-up step below.
                    if (!hasLiveBlockFlag || !hasFeature || (scene.state.smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).visibility == View.VISIBLE && missingLayout.getVisibility() == View.VISIBLE) || RenderHelper.cachedTag == null) {
                        request.run();
                        return;
                    }
                    scene.applyFlexibleLayout(missingLayout);
                    scene.state.setSmallVisibility(NotchLayoutType.DOWNLOAD_UPLOAD, View.VISIBLE);
                    // When restricted or the lock feature is active, the page is made visible and
                    // paged in directly, with page 3 if notifications are active and 1 otherwise.
                    // In all other cases it goes through the transition, with kind 2 when
                    // auto-expand is on.
                    if (scene.restricted || scene.lockGate.isFeatureActive(false)) {
                        missingLayout.setAlpha(1.0f);
                        missingLayout.setVisibility(View.VISIBLE);
                        scene.views.smallScroller.applyPageChange(scene.notifOwner.isActive() ? 3 : 1, missingLayout, null, false);
                    } else {
                        scene.transition.showTarget(scene.service, scene.config.shouldAutoExpand() ? 2 : 1, missingLayout, false, null);
                    }
                    scene.restoreNotifications(false);
                } else {
                    // Hiding a page that is not marked visible completes the job and skips the
                    // follow-up.
                    if (scene.state.smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).visibility != View.VISIBLE) {
                        currentJob.complete(null);
                        return;
                    }
                    missingLayout.setVisibility(View.GONE);
                    scene.state.setSmallVisibility(NotchLayoutType.DOWNLOAD_UPLOAD, View.GONE);
                    // The view and the slot record are set to GONE first, then the scroller pages
                    // away and gets a deferred task that wraps onReady.
                    scene.views.smallScroller.applyPageChange(1, missingLayout, new DeferredTask(scene, onReady, 1), true);
                }
                // Both the show and hide paths end here, where the follow-up step is queued under
                // a fresh generation in the same way as the steps above.
                StepConsumer3 dispatcher3 = new StepConsumer3(scene, currentJob, hasLiveBlock, request, onError, 0);
                if (!currentJob.cancelled) {
                    long snapshot = currentJob.generation + 1;
                    currentJob.generation = snapshot;
                    ActionState cancelable2 = scene.newCallOwner(new ResultDispatcher(currentJob, snapshot, dispatcher3, 10));
                    if (!currentJob.cancelled && currentJob.generation == snapshot) {
                        currentJob.pending = cancelable2;
                    }
                }
            }
        }
    }
}

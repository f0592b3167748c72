/*
 * Runs one of thirty deferred actions, selected by kind, on a target that each branch casts to its
 * own type. A kind paired with the wrong target therefore fails with ClassCastException when run,
 * not when built. Most branches run some time after they are created, so they first recheck state
 * that could have changed (active, cancelled, closed, attached, current) and quietly do nothing
 * when it no longer holds. Many branches make a single call on the target. Others, such as the
 * membership prompt check, the preview cycle and the waveform sampler, hold their whole logic here
 * and reschedule their owner's task through its handler.
 */
package app.notch;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zentenix.notchscreenview.customClockViews.AnalogClock;
import com.zentenix.notchscreenview.customClockViews.DigitalClock;
import com.zentenix.notchscreenview.customClockViews.StandByScroller;
import com.telrevia.cook.R;

import cook.display.CookOrientationRootLayout;
import cook.navigation.CookRootPageHeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

public final class DelayedRunnable implements Runnable {
    /**
     * Branch selector: 0 to 28 have their own cases, and every other value runs the default
     * CancelableAction branch.
     */
    public final int kind;
    public final Object target;

    public DelayedRunnable(Object object, int kind) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WakeRequest request = (WakeRequest) this.target;
                // A request whose callback is already null is skipped. An inactive platform fails
                // it with CancellationException. Otherwise the work is wrapped in a FutureTask and
                // stored in request.task before execute, and an executor that throws at submission
                // fails the request with that exception.
                if (request.callback != null) {
                    NotificationPlatform platform = request.owner;
                    if (!platform.isActive()) {
                        request.fail(new CancellationException("Native session retired"));
                        return;
                    }
                    BluetoothResultHandler handler = new BluetoothResultHandler(request, 9);
                    FutureTask futureTask = new FutureTask<>(handler);
                    request.task = futureTask;
                    try {
                        platform.nativeExecutor.execute(futureTask);
                        return;
                    } catch (RuntimeException e) {
                        request.fail(e);
                    }
                }
                return;
            case 1:
                NotchFeatureHelper featureHelper = ((NotificationPresenter) ((ShowSuccessTask) this.target).target).host;
                NotificationSession session = featureHelper.controller;
                NotificationPresenter coordinator = session.notifCoordinator;
                boolean isExpanded = coordinator.expanded;
                NotificationPresenter.checkMainThread();
                ShowSuccessTask popupTask = coordinator.popupTimeout;
                DataSourceHolder notifState = session.notifState;
                // The check captures the token that matches the expanded state read above:
                // expandedToken when expanded, collapsedToken otherwise.
                StateCheck stateCheck = new StateCheck(featureHelper, popupTask, isExpanded, isExpanded ? notifState.expandedToken : notifState.collapsedToken);
                NotchMusicController motionOwner = session.motionOwner;
                motionOwner.getClass();
                NotchMusicController.requireMainThread();
                Objects.requireNonNull(popupTask);
                // The check is tested again after the renderer refresh, and the window layout is
                // refreshed only if it still passes.
                if (motionOwner.isActive() && stateCheck.getAsBoolean()) {
                    motionOwner.postTask(new ActionTask3(3, motionOwner, popupTask, stateCheck, isExpanded));
                    ((NotchFeatureHelper) motionOwner.helperOrPrefsOrScroller).controller.windowHost.renderer.refresh();
                    if (stateCheck.getAsBoolean()) {
                        ((NotificationDismissController) motionOwner.dismissOrWaveformOrBinding).refreshWindowLayout(false);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ((NotchFeatureHelper) this.target).controller.pageSwitcher.update();
                return;
            case 3:
                RefreshJobHandle refreshJob = (RefreshJobHandle) this.target;
                // A cancelled job does nothing, and an inactive session finishes the job with no
                // error.
                if (!refreshJob.cancelled) {
                    MainThreadNotificationRemover remover = refreshJob.owner;
                    if (!remover.isSessionActive()) {
                        refreshJob.finish(null);
                        return;
                    }
                    try {
                        StateSync sync = (StateSync) remover.session;
                        ErrorDispatcher dispatcher = new ErrorDispatcher(refreshJob, 14);
                        IconLoadRequest job = sync.host.load(dispatcher);
                        // The load handle is kept only if the job was not cancelled during the
                        // load call.
                        if (!refreshJob.cancelled) {
                            refreshJob.job = job;
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        // A failure after cancellation is only logged under small-refresh instead
                        // of finishing the job. Otherwise the job finishes with the exception.
                        if (refreshJob.cancelled) {
                            remover.logFailure("small-refresh", e);
                            return;
                        } else {
                            refreshJob.finish(e);
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 4:
                FrameLayout frameLayout = (FrameLayout) this.target;
                // Detaches the frame from its parent. A frame without a ViewGroup parent is left
                // alone.
                if (frameLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
                    return;
                }
                return;
            case 5:
                ((NotchFeatureState) this.target).gestureDetector.openSection("key_favorite_contact_bottom_sheet");
                return;
            case 6:
                ScheduledTask scheduledTask = (ScheduledTask) this.target;
                // Only a task that is active and still marked scheduled polls its source. A null
                // poll cancels the task, while a non-null payload is stored and the task moves
                // from scheduled to finished.
                if (scheduledTask.isActive() && scheduledTask.scheduled) {
                    scheduledTask.payloadRef = scheduledTask.source.poll();
                    if (scheduledTask.payloadRef == null) {
                        scheduledTask.cancel();
                        return;
                    } else {
                        scheduledTask.scheduled = false;
                        scheduledTask.finished = true;
                        return;
                    }
                } else {
                    return;
                }
            case 7:
                PermissionTracker tracker = (PermissionTracker) this.target;
                Runnable deferredAction = tracker.callbackHolder;
                // Runs the tracker's held action only if one is set and the activity is still
                // alive.
                if (deferredAction != null && tracker.isActivityAlive()) {
                    deferredAction.run();
                    return;
                }
                return;
            case 8:
                PinnedReceipt receipt = (PinnedReceipt) this.target;
                receipt.getClass();
                PinnedReceipts.checkMainThread();
                // Invalidates the root only while this receipt is the current one, after asserting
                // the main thread.
                if (receipt.isCurrent()) {
                    receipt.root.invalidate();
                    return;
                }
                return;
            case 9:
                ((CookOrientationRootLayout) this.target).invalidateSuper();
                return;
            // The boolean result is discarded, so only the supplier's side effects matter.
            case 10:
                ((BooleanSupplier) this.target).getAsBoolean();
                return;
            case 11:
                MembershipCheck membershipCheck = (MembershipCheck) this.target;
                // Re-runs verification with the attempt count the check currently holds.
                membershipCheck.verify(membershipCheck.attempts);
                return;
            case 12:
                PrivacyIndicator indicator = ((SurfaceDrawer) this.target).owner;
                if (!indicator.closed) {
                    int i = indicator.showRequest;
                    // Shows the stored request only while the indicator is open. A request of 0 is
                    // skipped.
                    if (i != 0) {
                        indicator.show(i);
                        return;
                    }
                    return;
                }
                return;
            case 13:
                MembershipPromptController promptController = (MembershipPromptController) this.target;
                // The pending task is cleared before any early return. Nothing else runs if the
                // controller is closed or a prompt handle is still outstanding.
                promptController.pendingTask = null;
                if (!promptController.closed && promptController.pendingHandle == null) {
                    IslandContext island = promptController.island;
                    if (island.isActiveService(island.service)) {
                        Context context = island.service;
                        BillingPrefs billingPrefs = new BillingPrefs(context, 0);
                        ProductInfo product = billingPrefs.loadSnapshot();
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        DisplayController offerController = island.iconOwner;
                        if (offerController != null) {
                            offerController.onCheckStarted();
                        }
                        if (product != null) {
                            long remaining = product.remainingMillis(elapsedRealtime);
                            // Sync path: more than 6 hours (21600000 ms) remaining and not
                            // Long.MAX_VALUE, plus either status 4 with grace of at most 3 hours
                            // (10800000 ms) or status 3 with grace of at most 72 hours (259200000
                            // ms). Example: 8 hours remaining, status 4 and 2 hours of grace start
                            // a sync unless the last one began under 6 hours ago. Either way the
                            // method returns without a prompt.
                            if (remaining != Long.MAX_VALUE && remaining > 21600000) {
                                int g = ProactiveOffer.statusOf(product);
                                long b = product.graceMillis(elapsedRealtime);
                                if ((g == 4 && b > 0 && b <= 10800000) || (g == 3 && b > 0 && b <= 259200000)) {
                                    if (promptController.lastTime != 0 && elapsedRealtime - promptController.lastTime < 21600000) {
                                        return;
                                    }
                                    promptController.lastTime = elapsedRealtime;
                                    MembershipSync.startSync(context.getApplicationContext());
                                    return;
                                }
                            }
                        }
                        // Otherwise a prompt type is computed. Only types 2, 3 and 4 prompt, and
                        // only for users who are neither lifetime members nor suspended and when
                        // canShowPrompt allows it. Type 4 passes false as its second argument.
                        int s = ProactiveOffer.promptType(product, elapsedRealtime, billingPrefs, 2, false);
                        if ((s == 2 || s == 4 || s == 3) && !MembershipPromptController.isLifetimeMember(context) && !DeviceIdentity.isAccountSuspended(context) && promptController.canShowPrompt(context, s != 4)) {
                            // If the offer display is showing, focus moves to the fallback page
                            // before the prompt is scheduled.
                            if (offerController != null && offerController.isShowing()) {
                                NotchFocusController.focusOnFallbackPage();
                            }
                            promptController.schedule(MembershipPromptController.buildExpiryPrompt(s, product, billingPrefs, elapsedRealtime), new SwitchTask(billingPrefs, s, product, 6), true);
                            return;
                        } else if (offerController != null) {
                            offerController.onCheckFinished();
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 14:
                CatalogLoader loader = (CatalogLoader) this.target;
                // Loads launchable apps and posts an unmodifiable list of AppEntry values. Closing
                // the loader or interrupting the thread, before or during the copy, abandons the
                // work without posting anything.
                if (!loader.closed && !Thread.currentThread().isInterrupted()) {
                    try {
                        List<AppIconInfo> list = AvatarCache.getLaunchableApps(loader.appContext, true);
                        ArrayList arrayList = new ArrayList();
                        for (AppIconInfo app : list) {
                            if (loader.closed || Thread.currentThread().isInterrupted()) {
                                return;
                            } else {
                                arrayList.add(new AppEntry(app.icon, app.label, app.packageName));
                            }
                        }
                        loader.postResult(Collections.unmodifiableList(arrayList), null);
                        return;
                    } catch (RuntimeException e) {
                        loader.postResult(null, e);
                        return;
                    }
                } else {
                    return;
                }
            case 15:
                // Dismisses only if this holder is still the active island, so a late run cannot
                // close a newer one.
                if (NotchUtils.activeIsland == ((NotchLayoutHolder) this.target)) {
                    NotchUtils.dismissIsland(null, null);
                    return;
                }
                return;
            case 16:
                StandByPreview previewController = (StandByPreview) this.target;
                previewController.getClass();
                StandByPreview.checkMainThread();
                // A destroyed preview stops without touching cycleScheduled. While auto-cycling
                // with the root attached, shown and focused, each of four slots advances when its
                // flag is false and its interval has passed. Otherwise cycleScheduled is cleared
                // and nothing is reposted, which ends the loop.
                if (!previewController.destroyed) {
                    if (previewController.autoCycle) {
                        View view = previewController.rootView;
                        if (view.isAttachedToWindow() && view.isShown() && view.hasWindowFocus()) {
                            long currentTimeMillis = System.currentTimeMillis();
                            boolean[] flags = previewController.visibleFlags;
                            // Slot 0, every 3000 ms: digitalValue steps modulo 4, so 3 becomes 0.
                            // The pager moves to item 2 only when the new value differs from the
                            // clock's selected index, and the move is posted for later if that
                            // pager is not laid out yet. The time is stamped only when the outer
                            // pager was laid out.
                            if (!flags[0] && currentTimeMillis - previewController.lastSwitchTimes[0] >= 3000 && previewController.digitalPager.isLaidOut()) {
                                previewController.digitalValue = (previewController.digitalValue + 1) % 4;
                                DigitalClock dialStyleDigital = previewController.digitalClock;
                                if (previewController.digitalValue != dialStyleDigital.selectedIndex) {
                                    ViewPager2 digitalPages = dialStyleDigital.viewPager;
                                    if (digitalPages.isLaidOut()) {
                                        digitalPages.setCurrentItem(2, true);
                                    } else {
                                        digitalPages.post(new TaskRunnable2(dialStyleDigital, 21));
                                    }
                                }
                                previewController.lastSwitchTimes[0] = currentTimeMillis;
                            }
                            // Slot 1, every 3000 ms and only once the analog pager is laid out,
                            // takes the same modulo-4 step. The step is compared with the clock's
                            // page through floorMod, so a page of -1 counts as 3, and the adapter
                            // is refreshed only when a switch was requested.
                            if (!flags[1] && currentTimeMillis - previewController.lastSwitchTimes[1] >= 3000) {
                                ViewPager2 analogPager = previewController.analogPager;
                                if (analogPager.isLaidOut()) {
                                    previewController.analogValue = (previewController.analogValue + 1) % 4;
                                    AnalogClock dialStyleAnalog = previewController.analogClock;
                                    boolean needsSwitch = previewController.analogValue != Math.floorMod(dialStyleAnalog.selectedPage, 4);
                                    if (needsSwitch) {
                                        ViewPager2 analogPages = dialStyleAnalog.viewPager;
                                        if (analogPages.isLaidOut()) {
                                            analogPages.setCurrentItem(2, true);
                                        } else {
                                            analogPages.post(new DeferredAction(dialStyleAnalog, 0));
                                        }
                                    }
                                    previewController.lastSwitchTimes[1] = currentTimeMillis;
                                    if (needsSwitch) {
                                        RecyclerView.Adapter adapter = analogPager.getAdapter();
                                        Objects.requireNonNull(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            // Slots 2 and 3, every 5000 ms: the scroller advances only when not
                            // being dragged, but the time is stamped either way, so a drag defers
                            // the next advance by a full interval.
                            if (!flags[2] && currentTimeMillis - previewController.lastSwitchTimes[2] >= 5000) {
                                StandByScroller digitalScroller = previewController.digitalScroller;
                                if (digitalScroller.isLaidOut()) {
                                    if (!digitalScroller.dragging) {
                                        digitalScroller.advance(2);
                                    }
                                    previewController.lastSwitchTimes[2] = currentTimeMillis;
                                }
                            }
                            if (!flags[3] && currentTimeMillis - previewController.lastSwitchTimes[3] >= 5000) {
                                StandByScroller analogScroller = previewController.analogScroller;
                                if (analogScroller.isLaidOut()) {
                                    if (!analogScroller.dragging) {
                                        analogScroller.advance(2);
                                    }
                                    previewController.lastSwitchTimes[3] = currentTimeMillis;
                                }
                            }
                            // The cycle task is reposted every 1000 ms. If the handler refuses the
                            // post, cycleScheduled is cleared before throwing so the flag matches
                            // the stopped loop.
                            if (!previewController.handler.postDelayed(previewController.cycleTask, 1000)) {
                                previewController.cycleScheduled = false;
                                throw new IllegalStateException("Preview cycle repost rejected");
                            }
                            return;
                        }
                    }
                    previewController.cycleScheduled = false;
                    return;
                }
                return;
            case 17:
                ((StepCounter) this.target).refresh();
                return;
            case 18:
                WaveformRecorder recorder = (WaveformRecorder) this.target;
                WaveformRecorder.checkMainThread();
                // Sampling happens only while recording. Each pass reads once, then schedules the
                // next pass 100 ms later if recording is still on.
                if (recorder.recording) {
                    try {
                        // A non-zero result means the permission is no longer granted, and
                        // recording ends through the failure path below.
                        if (recorder.context.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                            throw new SecurityException("Actual recording permission revoked");
                        } else if (recorder.audioRecord != null) {
                            short[] samples = new short[recorder.minBufferSize];
                            // Mode 1 is AudioRecord.READ_NON_BLOCKING, so fewer samples than
                            // requested, or none, may come back. A negative count is an error
                            // code.
                            int read = recorder.audioRecord.read(samples, 0, recorder.minBufferSize, 1);
                            if (read < 0) {
                                throw new IllegalStateException("Actual AudioRecord.read failed: " + read);
                            } else if (read > 0) {
                                int peak = 0;
                                // The loop scans the whole buffer, but slots past the read count
                                // stay 0 in the fresh array and cannot raise the peak. Widening to
                                // int before abs turns -32768 into 32768 instead of overflowing.
                                for (int i = 0; i < recorder.minBufferSize; i++) {
                                    peak = Math.max(peak, Math.abs((int) samples[i]));
                                }
                                // The same peak feeds both waveforms, and only their bar spacing
                                // differs.
                                recorder.leftWaveform.addAmplitude((float) peak);
                                recorder.rightWaveform.addAmplitude((float) peak);
                                recorder.leftWaveform.setBarSpacing(5.0f);
                                recorder.rightWaveform.setBarSpacing(9.0f);
                            }
                        }
                    } catch (RuntimeException e) {
                        // Any runtime failure closes the recorder, attaches a close error as
                        // suppressed, reports the failure to the listener and does not reschedule.
                        RuntimeException failure = e;
                        try {
                            recorder.close();
                        } catch (RuntimeException closeError) {
                            failure.addSuppressed(closeError);
                        }
                        recorder.listener.accept(failure);
                        return;
                    }
                    if (recorder.recording) {
                        recorder.handler.postDelayed(recorder.updateTask, 100);
                        return;
                    }
                    return;
                }
                return;
            case 19:
                ((Cancelable) this.target).cancel();
                return;
            case 20:
                ((ResidentAppearance) this.target).refresh();
                return;
            case 21:
                ((IslandTouchController) this.target).cancelPending();
                return;
            case 22:
                ((PrivacyIndicatorPresenter) this.target).refreshIndicators();
                return;
            case 23:
                ((ActionState) this.target).cancel();
                return;
            case 24:
                CookRootPageHeaderView cookRootPageHeaderView = (CookRootPageHeaderView) this.target;
                if (cookRootPageHeaderView.isAttachedToWindow()) {
                    cookRootPageHeaderView.loadAvatar();
                    return;
                }
                return;
            case 25:
                ((LayoutRefresher) this.target).refreshLayout();
                return;
            case 26:
                ((RoundCircleSizer) this.target).applySize();
                return;
            case 27:
                SingleNotifController notifController = (SingleNotifController) this.target;
                // Swaps the animation for the static image.
                notifController.setViewVisibility(R.id.lottieSingleNotifBlock, View.GONE);
                notifController.setViewVisibility(R.id.imgSingleNotifBlock, View.VISIBLE);
                return;
            case 28:
                ((TaskGroup) this.target).detach();
                return;
            default:
                CancelableAction cancelableAction = (CancelableAction) this.target;
                // The cancelled flag makes this branch run once. The first run clears the target,
                // removes the action from the presenter's list and, if the presenter is still
                // open, requests a layout update. Later runs do nothing.
                if (!cancelableAction.cancelled) {
                    cancelableAction.cancelled = true;
                    cancelableAction.target = null;
                    SingleNotifPresenter presenter = (SingleNotifPresenter) cancelableAction.owner;
                    ((ArrayList) presenter.extraList).remove(cancelableAction);
                    if (!presenter.closed) {
                        ((NotchPresenter2) presenter.controller).host.layoutScheduler.requestUpdate();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

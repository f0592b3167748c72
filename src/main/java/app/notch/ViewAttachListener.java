/*
 * Single attach-state listener whose int kind selects what to do with the target object when a
 * view is attached to or detached from its window. Each kind casts target to the type it expects,
 * so a mismatched kind and target fail with ClassCastException at the first callback that uses
 * them. Attach work registers, schedules or binds; detach work closes, cancels or unregisters.
 * Attach kind 25 and detach kinds 0, 10 and the default remove this listener from the view so they
 * run once.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import cook.feature.calls.ui.CallActionWindows;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    /**
     * Selects the branch in both callbacks; in attach, kinds with no work return at once, and in
     * detach, values outside 0 to 26 run the layout-tracker cleanup.
     */
    public final int kind;
    /**
     * Object the chosen kind acts on; its expected type depends on kind, e.g. a
     * DynamicNotchScroller for kind 1 and a View for kind 25.
     */
    public final Object target;

    public ViewAttachListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        final Object t = this.target;
        switch (this.kind) {
            default: {
                return;
            }
            case 1: {
                // Clears the overlay only while the scroller's ticket is still valid.
                if (NotchFocusController.isTicketValid((DynamicNotchScroller) t)) {
                    NotchFocusController.dispatchClearOverlay();
                }
                return;
            }
            case 10: {
                ((LockscreenSettingsHolder) t).register();
                return;
            }
            case 14: {
                final NotchGeometryOwner notchGeometryOwner = (NotchGeometryOwner) t;
                final Handler handler = notchGeometryOwner.handler;
                final DispatchRunnable2 delayedTask = notchGeometryOwner.delayedTask;
                // Dropping any pending copy first keeps at most one refresh from this path queued
                // after repeated attaches.
                handler.removeCallbacks(delayedTask);
                // Handler.post returns false when the looper is quitting; that case becomes an
                // IllegalStateException rather than a silently skipped refresh.
                if (!handler.post(delayedTask)) {
                    throw new IllegalStateException("Native geometry refresh rejected");
                }
                return;
            }
            case 15: {
                ((StandByPreview) t).scheduleCycle();
                return;
            }
            case 16: {
                ((NotchUpdateRunnable) t).state.attached = true;
                return;
            }
            case 20: {
                ((WeatherUpdater) t).bind();
                return;
            }
            case 24: {
                final AccessibilityHost accessibilityHost = (AccessibilityHost) t;
                if (accessibilityHost.touchCallback != null) {
                    final AccessibilityManager manager = accessibilityHost.accessibilityManager;
                    if (manager != null) {
                        final WeakHashMap cache = ViewTagCache.tags;
                        // Registers only if the host is still attached; detach kind 24 removes a
                        // new AccessibilityStateListener built around the same callback.
                        if (accessibilityHost.isAttachedToWindow()) {
                            manager.addTouchExplorationStateChangeListener(new AccessibilityStateListener(accessibilityHost.touchCallback));
                        }
                    }
                }
            }
            // Kind 24 falls through to here and returns; these kinds have no attach work.
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23: {
                return;
            }
            // Removes itself first, so the insets request runs on the first attach only.
            case 25: {
                ((View) t).removeOnAttachStateChangeListener(this);
                final WeakHashMap cache = ViewTagCache.tags;
                InsetsRequester.requestInsets((View) t);
                return;
            }
            // Re-registers the slider's preference listener and refreshes its colors on each
            // attach, reversing the unregistering done by detach kind 26.
            case 26: {
                final int defaultProgressColor = LiquidSliderView.defaultProgressColor;
                ((LiquidSliderView) t).registerPreferenceListener();
                ((LiquidSliderView) t).refreshColors();
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        final Object t = this.target;
        switch (this.kind) {
            case 0: {
                final LayoutListenerHolder layoutListenerHolder = (LayoutListenerHolder) t;
                final ViewTreeObserver observer = layoutListenerHolder.treeObserver;
                if (observer != null) {
                    // A ViewTreeObserver that is no longer alive throws on listener removal, so
                    // the view's current observer is stored and used instead.
                    if (!observer.isAlive()) {
                        layoutListenerHolder.treeObserver = view.getViewTreeObserver();
                    }
                    layoutListenerHolder.treeObserver.removeGlobalOnLayoutListener(layoutListenerHolder.layoutListener);
                }
                // Unregisters this listener, then falls through into case 1's return.
                view.removeOnAttachStateChangeListener(this);
            }
            case 1: {
                return;
            }
            case 2: {
                ((BluetoothSwitchBinder) t).close();
                return;
            }
            case 3: {
                ((SliderBinding) t).close();
                return;
            }
            case 4: {
                ((CallActionWindows) t).close();
                return;
            }
            case 5: {
                ((NotchBinder) t).close();
                return;
            }
            case 6: {
                final NotchPresenter notchPresenter = (NotchPresenter) t;
                // Clears the tracking fields and resets the attempt count only when the detached
                // view is the one being tracked; a detach of any other view leaves them as they
                // are.
                if (view == notchPresenter.trackingView) {
                    notchPresenter.trackingView = null;
                    notchPresenter.trackingParams = null;
                    notchPresenter.trackingManager = null;
                    notchPresenter.trackingAttempts = 0;
                }
                return;
            }
            case 7: {
                // The casts expect the holder's presentation to be an IslandPresentation; a null
                // face task means there is nothing to cancel.
                final ScheduledTask faceTask = ((IslandPresentation)((ConsumerHolder) t).presentation).faceTask;
                if (faceTask != null) {
                    faceTask.cancel();
                }
                return;
            }
            case 8: {
                ((ExpandedWeatherController) t).close();
                return;
            }
            case 9: {
                ((CookNoticeDialog) t).dismissDialog();
                return;
            }
            case 10: {
                final LockscreenSettingsHolder lockscreenSettingsHolder = (LockscreenSettingsHolder) t;
                ((SharedPreferences) lockscreenSettingsHolder.prefs).unregisterOnSharedPreferenceChangeListener((PreferenceRefreshListener) lockscreenSettingsHolder.listener);
                // Removes this listener, so later attach and detach events of the view no longer
                // reach kind 10.
                view.removeOnAttachStateChangeListener(this);
                return;
            }
            case 11: {
                ((CollapsedHandoff)((NestedBitSet) t).next).fail(new IllegalStateException("Collapsed frame window detached"));
                return;
            }
            case 12: {
                ((MusicSwitchPanel) t).close();
                return;
            }
            case 13: {
                ((NotchMusicController) t).close();
                return;
            }
            // Closes the preview, then falls through into case 14, which has no detach work.
            case 15: {
                ((StandByPreview) t).close();
            }
            case 14: {
                return;
            }
            case 16: {
                // Defers the follow-up to the main handler by posting it; the runnable receives
                // this listener and the code 3.
                NotchPageManager.mainHandler.post(new MultiTaskRunnable(this, 3));
                return;
            }
            case 17: {
                ((StandByBinder) t).close();
                return;
            }
            case 18: {
                ((StandbyWeatherController) t).close();
                return;
            }
            case 19: {
                ((CancelableOpening) t).cancel(new CancellationException("Weather opening window detached"));
                return;
            }
            case 20: {
                ((WeatherUpdater) t).close();
                return;
            }
            case 21: {
                ((WeatherReturn) t).checkAndFail(new CancellationException("Weather return window detached"));
                return;
            }
            case 22: {
                ((WeatherSettingsController) t).close();
                return;
            }
            case 23: {
                ((WeatherSwitches) t).close();
                return;
            }
            case 24: {
                final AccessibilityHost accessibilityHost = (AccessibilityHost) t;
                final MultiActionAdapter callback = accessibilityHost.touchCallback;
                if (callback != null) {
                    final AccessibilityManager manager = accessibilityHost.accessibilityManager;
                    if (manager != null) {
                        manager.removeTouchExplorationStateChangeListener(new AccessibilityStateListener(callback));
                    }
                }
                return;
            }
            case 26: {
                final int defaultProgressColor = LiquidSliderView.defaultProgressColor;
                ((LiquidSliderView) t).unregisterPreferenceListener();
                ((LiquidSliderView) t).resetAnimations();
                ((LiquidSliderView) t).isDragging = false;
                ((LiquidSliderView) t).fromUser = false;
                // Clears the drag flags and hands touch interception back to the parent, so a
                // slider detached mid-drag does not keep its parent from intercepting.
                final ViewParent parent = ((LiquidSliderView) t).getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                ((LiquidSliderView) t).invalidateAll();
                return;
            }
            // Same cleanup as kind 0, for a LayoutTracker target.
            default: {
                final LayoutTracker layoutTracker = (LayoutTracker) t;
                final ViewTreeObserver observer = layoutTracker.treeObserver;
                if (observer != null) {
                    if (!observer.isAlive()) {
                        layoutTracker.treeObserver = view.getViewTreeObserver();
                    }
                    layoutTracker.treeObserver.removeGlobalOnLayoutListener(layoutTracker.layoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
            }
            // Kind 25 has no detach work; the default branch falls through to here and ends.
            case 25:
        }
    }
}

/*
 * Deferred job whose run picks one of four actions by kind, each guarded by time, a stamp compared
 * against the owner's current version so that a stale post does nothing. Kind 0 moves a resident
 * window to saved bounds, and kind 1 shows the small notification notch and starts its follow-up
 * lifecycle. Kind 2 opens the standby settings screen. Every other kind, including 3 from the
 * first constructor, delivers a background weather refresh result to WeatherController's static
 * state.
 */
package app.notch;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.feature.home.MainActivity;

import java.util.WeakHashMap;

public final class DelayedTask3 implements Runnable {
    public final int kind;
    public final long time;
    public final Object target;
    public final boolean flag;
    public final Object extra;

    /**
     * Weather-result form: target holds the refresh error or null, extra holds the success flag,
     * and flag is passed on as the second argument of onBackgroundRefreshDone.
     */
    public DelayedTask3(long time, Exception err, boolean showSource, Boolean success) {
        kind = 3;
        this.time = time;
        this.target = err;
        this.flag = showSource;
        this.extra = success;
    }

    public DelayedTask3(AutoCloseable target, long time, Object extra, boolean flag, int type) {
        this.kind = type;
        this.target = target;
        this.time = time;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int type = this.kind;
        long time = this.time;
        Object target = this.target;
        boolean show = this.flag;
        switch (type) {
            case 0:
                ResidentWindowPresenter presenter = (ResidentWindowPresenter) target;
                ViewBounds bounds = (ViewBounds) this.extra;
                Object lock = presenter.lock;
                // The pending runnable is cleared under the lock in both outcomes; the move
                // happens only if time is still the presenter's current stamp.
                synchronized (lock) {
                    if (!presenter.isCurrent(time)) {
                        presenter.pendingRunnable = null;
                        return;
                    }
                    presenter.pendingRunnable = null;
                }
                try {
                    presenter.applyPosition(bounds.left, bounds.top);
                    // Position and listener run outside the lock; show is the flag handed to the
                    // listener.
                    presenter.positionListener.accept(show);
                } finally {
                    synchronized (presenter.lock) {
                    }
                }
                break;
            case 1:
                NativeScene scene = (NativeScene) target;
                ActionState holder = (ActionState) this.extra;
                boolean locked = show;
                // Before the timeout has elapsed, or when the mode is not allowed or the notch is
                // not ready, the holder just completes with null.
                if (scene.isTimeoutElapsed(time)) {
                    boolean notchAllowed = scene.config.isModeAllowed(false);
                    boolean favorite = scene.config.isNotchReady();
                    if (!notchAllowed || !favorite) {
                        holder.complete(null);
                    } else {
                        // blocked holds only when not locked, auto-expand is on, the gate wants
                        // the notch shown and notchState is 1; it forces the static path below.
                        boolean blocked = !locked && scene.config.shouldAutoExpand() && scene.lockGate.shouldShowNotch() && scene.config.notchState == 1;
                        ViewVisibilityOwner vv = scene.state;
                        FlexibleRelativeLayout root = (FlexibleRelativeLayout) vv.smallSlot(NotchLayoutType.NOTIFICATION).view;
                        if (root != null) {
                            scene.applyFlexibleLayout(root);
                        }
                        vv.setSmallVisibility(NotchLayoutType.NOTIFICATION, View.VISIBLE);
                        boolean locked2 = scene.lockGate.isFeatureActive(false);
                        if (!scene.restricted && !scene.lockGate.isFeatureActive(false) && !blocked) {
                            SceneManager manager = scene.notifOwner;
                            // The manager is started at most once; that first start records the
                            // locked flag and the elapsed-realtime clock in SceneManager's static
                            // fields.
                            synchronized (manager) {
                                if (!manager.started) {
                                    manager.start();
                                    SceneManager.lastFlag = locked;
                                    long elapsed = SystemClock.elapsedRealtime();
                                    SceneManager.lastTime = elapsed;
                                }
                            }
                            int type2 = 1;
                            // Target layout is 2 when auto-expand and the gate both apply, else 1.
                            if (scene.config.shouldAutoExpand() && scene.lockGate.shouldShowNotch()) {
                                type2 = 2;
                            }
                            scene.transition.applyTargetLayout(scene.service, type2, root, false);
                        } else {
                            if (root != null) {
                                root.setAlpha(1f);
                                root.setVisibility(View.VISIBLE);
                            }
                            int type2 = 3;
                            // Page 1 is used only when locked and the owner is busy; for example,
                            // locked with an idle owner still gives 3.
                            if (!locked || scene.notifOwner.isIdle()) {
                                type2 = 3;
                            } else {
                                type2 = 1;
                            }
                            scene.views.smallScroller.applyPageChange(type2, root, null, false);
                        }
                        scene.idleTimer.requestHideCheck();
                        ConditionalStepConsumer step = new ConditionalStepConsumer(scene, time, holder, 2);
                        // Each request bumps generation; the new lifecycle is stored as pending
                        // only if the holder is still not cancelled and no later request has
                        // bumped generation meanwhile.
                        if (!holder.cancelled) {
                            long seq = holder.generation + 1;
                            holder.generation = seq;
                            ScopedContinuation lifecycle = scene.newWeatherLifecycle(new ResultDispatcher(holder, seq, step, 10));
                            if (!holder.cancelled) {
                                if (holder.generation == seq) {
                                    holder.pending = lifecycle;
                                }
                            }
                        }
                    }
                } else {
                    holder.complete(null);
                }
                break;
            case 2:
                SceneSession session = (SceneSession) target;
                // Cleared before any check so the session no longer points at this task, even when
                // nothing opens.
                session.pendingTask = null;
                if (session.isOwnerActive()) {
                    long ver = session.stateVersion;
                    Exception[] errs = (Exception[]) this.extra;
                    // Opens only when time matches the current state version and no error was
                    // recorded in errs[0]; a failure to start is logged through the scene.
                    if (time == ver && errs[0] == null) {
                        try {
                            Context ctx = ((NativeWindowOwner) session.owner).service;
                            WeakHashMap registry = WeakRegistry.cache;
                            Intent intent = new Intent(ctx, MainActivity.class).setAction("com.telrevia.cook.OPEN_STANDBY_SETTINGS");
                            // flag picks the highlighted layout name passed in the intent.
                            String layout = show ? "highlight_stepcount" : "weather";
                            ctx.startActivity(intent.putExtra("highlight_layout_name", layout).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } catch (RuntimeException e) {
                            ((NativeScene) session.target).logActionFailure(e);
                        }
                    }
                }
                break;
            default:
                // Delivers nothing unless time is the current tick, a refresh is still pending and
                // an app context exists.
                if (time == WeatherController.tickCount && WeatherController.refreshPending && WeatherController.appContext2 != null) {
                    WeatherController.pendingTask = null;
                    if (target != null) {
                        // On error the pending refresh is cleared and logged; a
                        // StateCheckException is rethrown, and any other error reports failure.
                        WeatherController.refreshPending = false;
                        Log.e("CookWeather", "Actual weather refresh failed", (Exception) target);
                        if (target instanceof StateCheckException) {
                            throw (StateCheckException) target;
                        }
                        WeatherController.onBackgroundRefreshDone(false, show);
                        break;
                    } else {
                        // Success is read from extra, so a null Boolean counts as false;
                        // refreshPending is left as it is on this path.
                        WeatherController.onBackgroundRefreshDone(Boolean.TRUE.equals((Boolean) this.extra), show);
                    }
                }
                break;
        }
    }
}

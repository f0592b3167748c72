/*
 * Turns drags on the popup root and the expanded feature views into live translation, then either
 * slides those views off screen or animates them back to rest. onTouch runs on the main thread and
 * routes each event: onDown records the start point, starts a velocity tracker and cancels the
 * popup's auto-hide timeout; onMove locks an axis once the finger passes a 10 px slop, pauses
 * controller updates and drags every visible view; onUp and cancel choose between dismiss, which
 * drives animateOut, and restoreAll, which returns views to zero offset and reposts the timeout.
 * The host's notifState.paused flag is the shared signal that a drag is under way. Views sent into
 * an animation are kept in animatingViews so close can cancel them.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.Set;

/**
 * Single-use after shutdown: once close() nulls notchController, onTouch returns false,
 * restoreView does nothing and reportError stays silent.
 */
public final class NotchTouchHandler implements View.OnTouchListener, AutoCloseable {

    /**
     * Raw screen coordinates of the last ACTION_DOWN; onMove and onUp measure dx and dy against
     * them, so a move that arrives without a fresh down is measured from the previous gesture's
     * start.
     */
    public float downX;
    public float downY;
    /**
     * Axis chosen when a drag first passes the slop: true when |dx| > |dy| at that moment, e.g. dx
     * 15 and dy 8 gives horizontal. It is not re-chosen while updates stay paused.
     */
    public boolean horizontalSwipe;
    /**
     * Obtained on each down and recycled then nulled on up, cancel, close and before the next
     * down; when null, onUp reads both velocities as 0.
     */
    public VelocityTracker velocityTracker;
    /**
     * Identity-based set, so views are tracked by reference whatever their equals does; filled by
     * animateOut's popup path and by restoreView, and emptied only by close.
     */
    public final Set animatingViews = Collections.newSetFromMap(new IdentityHashMap<>());

    public final MyAccesibilityService service;
    public final SharedPreferences preferences;
    public final NotificationPanelView popupHost;
    public final DataSourceHolder ownerState;
    public final DataSourceHolder sharedState;
    /**
     * The one mutable collaborator; close sets it to null, and that null is what the other methods
     * test to tell the handler has shut down.
     */
    public NotificationController notchController;

    public NotchTouchHandler(
            MyAccesibilityService serviceContext,
            NotchSettings settings,
            NotificationPanelView popupHost,
            DataSourceHolder ownerState,
            DataSourceHolder sharedState,
            NotificationController notchController) {
        // The handler must be built on the main thread, like every later touch call.
        requireMainThread();
        Objects.requireNonNull(serviceContext, "actual service context");
        this.service = serviceContext;
        Objects.requireNonNull(settings, "actual source preferences");
        // Preferences come from settings.secondary by cast; a value of another type there fails
        // here with ClassCastException.
        this.preferences = (SharedPreferences) settings.secondary;
        this.popupHost = popupHost;
        Objects.requireNonNull(ownerState, "actual shared jb.g/h owner");
        this.ownerState = ownerState;
        Objects.requireNonNull(sharedState, "actual shared g4 state");
        this.sharedState = sharedState;
        // Reference comparison: both holder arguments must be the very same object, so ownerState
        // and sharedState always alias; two distinct holders are rejected even if equal.
        if (ownerState != sharedState) {
            throw new IllegalArgumentException(
                    "Touch requires the same native jb/g4 state owner");
        }
        this.notchController = notchController;
    }

    /**
     * Touch handling is only valid on the main thread.
     */
    public static void requireMainThread() {
        // A thread with no looper has myLooper() null, which also differs from the main looper, so
        // it is rejected too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Notification size touch requires Main");
        }
    }

    /**
     * Null views and views that are INVISIBLE or GONE are left alone, so a hidden view keeps
     * whatever offset it last had.
     */
    public static void setTranslation(View v, float offset, boolean horizontal) {
        if (v != null && v.getVisibility() == View.VISIBLE) {
            if (horizontal) {
                v.setTranslationX(offset);
                return;
            }
            v.setTranslationY(offset);
        }
    }

    /**
     * Resets the idle timer and gives up the big window's input focus before any view starts
     * its exit animation.
     */
    public final void dismiss(boolean xDir, boolean slideRight) {
        notchController.host.scene.idleTimer.requestHideCheck();
        notchController.host.reapplyWindowFlags();
        // Horizontal exit failures are caught and reported as "dismiss-x"; the vertical path lets
        // exceptions reach the caller, where onUp reports them as "up".
        if (xDir) {
            try {
                animateOut(true, slideRight);
                return;
            } catch (Exception error) {
                reportError("dismiss-x", error);
                return;
            }
        }
        animateOut(false, false);
    }

    public final void animateOut(boolean xDir, boolean slideRight) {
        View popup = popupHost.rootLayout;
        // The popup counts as on screen if it is visible or still offset on the chosen axis, so a
        // popup hidden mid-drag still gets its exit slide.
        if (popup != null
                && (popup.getVisibility() == View.VISIBLE
                        || (xDir ? popup.getTranslationX() : popup.getTranslationY()) != 0.0F)) {
            // Recorded so close() can cancel this slide if the handler shuts down before it ends.
            animatingViews.add(popup);
            MultiActionRunnable popupEnd = new MultiActionRunnable(this, popup, xDir, 7);
            if (xDir) {
                ViewPropertyAnimator animator = popup.animate();
                int width = popup.getWidth();
                // Slides the full width towards the swipe side: width 1080 with slideRight false
                // gives translationX -1080, clear of the left edge. The vertical branch always
                // moves up by the view's own height.
                animator.translationX(!slideRight ? -width : width)
                        .setDuration(300L)
                        .withEndAction(popupEnd)
                        .start();
            } else {
                popup.animate()
                        .translationY(-popup.getHeight())
                        .setDuration(300L)
                        .withEndAction(popupEnd)
                        .start();
            }
        }

        // Feature views are dismissed only when no popup is showing, so a visible popup shields
        // them from the swipe.
        if (popup == null || popup.getVisibility() != View.VISIBLE) {
            NotificationController controller = this.notchController;
            // Widget types are scanned before alert types; the order matters because fallback
            // keeps only the first generic feature found.
            LayoutType[][] groups = {NotificationSession.widgetTypes, NotificationSession.alertTypes};
            // First visible feature that is not handled by a dedicated owner below.
            LayoutType fallback = null;
            for (int group = 0; group < 2; group++) {
                for (LayoutType feature : groups[group]) {
                    // expandedSlot(feature).view may be null; such slots are skipped like views
                    // that are hidden and at zero offset.
                    View v = controller.host.visibilityState.expandedSlot(feature).view;
                    if (v != null
                            && (v.getVisibility() == View.VISIBLE
                                    || (xDir ? v.getTranslationX() : v.getTranslationY()) != 0.0F)) {
                        if (feature == LayoutType.DOWNLOAD_UPLOAD) {
                            DownloadIslandController m = controller.host.scene.actionOwner;
                            DownloadIslandController.ensureMainThread();
                            if (m.isActive()) {
                                View band = m.downloadLayout;
                                if (band != null) {
                                    // A hidden band with zero offset on this axis is skipped; a
                                    // hidden band that is still offset is animated out anyway.
                                    if (band.getVisibility() != View.VISIBLE) {
                                        View bandCheck = m.downloadLayout;
                                        if ((xDir ? bandCheck.getTranslationX() : bandCheck.getTranslationY()) == 0.0F) {
                                            continue;
                                        }
                                    }
                                    // A band already dismissing along the other axis is first
                                    // returned to zero on that old axis, so it does not end up
                                    // offset on both axes. restoreView acts only on visible views.
                                    boolean dirChanged = m.layoutAttached && m.dismissHorizontal != xDir;
                                    m.resetTasks();
                                    if (dirChanged) {
                                        NotificationSession session = m.host.session;
                                        RelativeLayout bandLayout = m.downloadLayout;
                                        NotificationSession.requireMainThread();
                                        NotchTouchHandler handler = session.touchHandler;
                                        Objects.requireNonNull(handler, "actual shared ki.p6 listener");
                                        handler.restoreView(bandLayout, !xDir);
                                    }
                                    // The version is read before the flags change and handed to
                                    // AnimationEndAction2 with the axis and kind 0, tying the end
                                    // action to this dismissal.
                                    long ve = m.stateVersion;
                                    m.layoutAttached = true;
                                    m.dismissHorizontal = xDir;
                                    AnimationEndAction2 endDl = new AnimationEndAction2(m, ve, xDir, 0);
                                    if (xDir) {
                                        ViewPropertyAnimator animator = m.downloadLayout.animate();
                                        int width = m.downloadLayout.getWidth();
                                        if (!slideRight) {
                                            width = -width;
                                        }
                                        animator.translationX(width)
                                                .setDuration(300L)
                                                .withEndAction(endDl)
                                                .start();
                                    } else {
                                        m.downloadLayout
                                                .animate()
                                                .translationY(-m.downloadLayout.getHeight())
                                                .setDuration(300L)
                                                .withEndAction(endDl)
                                                .start();
                                    }
                                }
                            }
                        } else if (feature == LayoutType.WEATHER) {
                            ExpandedWeatherOwner w = controller.host.scene.weatherCard;
                            ExpandedWeatherOwner.assertMainThread();
                            RelativeLayout wv = w.rootLayout;
                            MotionLayout wm = w.motionLayout;
                            if (w.isBigLayoutCurrent(wv, wm)
                                    && (wv.getVisibility() == View.VISIBLE
                                            || (xDir ? wv.getTranslationX() : wv.getTranslationY()) != 0.0F)) {
                                boolean dirChanged =
                                        w.pendingOpen && w.dismissHorizontal != xDir;
                                w.cancelOpenRequest();
                                w.cancelReturns();
                                // Bumps the generation; despite its name, oldGen holds the new
                                // value, and every later step compares against it.
                                long oldGen = w.generation += 1L;
                                w.ownerBound = true;
                                w.cancelMotion(w.sessionId);
                                // After each cancellation the chain goes on only if the owner is
                                // still active and the generation is unchanged, so a cancel that
                                // deactivates the owner or bumps the generation stops the
                                // remaining steps.
                                if (w.isActive() && w.generation == oldGen) {
                                    w.cancelTask();
                                    if (w.isActive() && w.generation == oldGen) {
                                        w.cancelRequest();
                                        if (w.isActive() && w.generation == oldGen) {
                                            w.clearPendingPosts();
                                            if (w.isActive() && w.generation == oldGen) {
                                                CancelableAction task = w.smallAnimator;
                                                if (task != null) {
                                                    task.cancel();
                                                }
                                            }
                                        }
                                    }
                                }
                                // The slide starts only if the big layout is still current and no
                                // other change advanced the generation during the cancellations.
                                if (w.isBigLayoutCurrent(wv, wm) && w.generation == oldGen) {
                                    // Stops any running layout animation so the new slide does not
                                    // compete with it on the same view.
                                    ResourceUtils.cancelLayoutAnimation(wv, null);
                                    if (dirChanged) {
                                        NotificationSession session = w.host.session;
                                        NotificationSession.requireMainThread();
                                        NotchTouchHandler handler = session.touchHandler;
                                        Objects.requireNonNull(handler, "actual shared ki.p6 listener");
                                        handler.restoreView(wv, !xDir);
                                    }
                                    // Records the pending dismissal and its axis; a later dismiss
                                    // or restoreAll compares dismissHorizontal with its own axis
                                    // to spot a change of direction.
                                    w.pendingOpen = true;
                                    w.dismissHorizontal = xDir;
                                    View weatherView = wv;
                                    NotchUpdateTask wn =
                                            new NotchUpdateTask(w, oldGen, weatherView, wm, xDir, 0);
                                    if (xDir) {
                                        ViewPropertyAnimator animator = weatherView.animate();
                                        int width = weatherView.getWidth();
                                        if (!slideRight) {
                                            width = -width;
                                        }
                                        animator.translationX(width)
                                                .setDuration(300L)
                                                .withEndAction(wn)
                                                .start();
                                    } else {
                                        weatherView
                                                .animate()
                                                .translationY(-weatherView.getHeight())
                                                .setDuration(300L)
                                                .withEndAction(wn)
                                                .start();
                                    }
                                }
                            }
                        } else if (feature != LayoutType.ANALOG_STANDBY
                                && feature != LayoutType.DIGITAL_STANDBY) {
                            // Generic features are not animated here; only the first one is
                            // remembered, and it triggers and labels the page pass below, which
                            // covers all listed page types.
                            if (fallback == null) {
                                fallback = feature;
                            }
                        } else {
                            SceneSession sc = controller.host.scene.standbySession;
                            // A missing standby session or page throws NullPointerException; on
                            // the horizontal path dismiss catches and reports it.
                            Objects.requireNonNull(sc, "actual Standby swipe owner");
                            sc.assertOwnerActive();
                            StandbyClockController c =
                                    (StandbyClockController)
                                            ((EnumMap) sc.handlerOrSlots).get(SceneSession.slotToDisplay(feature));
                            Objects.requireNonNull(c, "actual Standby swipe page");
                            RelativeLayout pageLayout = c.rootLayout;
                            if (pageLayout.getVisibility() == View.VISIBLE
                                    || (xDir ? pageLayout.getTranslationX() : pageLayout.getTranslationY()) != 0.0F) {
                                boolean dirChanged = c.dismissing && c.horizontal != xDir;
                                c.finishHide();
                                // nextGen is taken after finishHide and before cancelAll; the
                                // slide runs only if cancelAll moved the generation up by exactly
                                // one and the owner is still active, e.g. generation 4 gives
                                // nextGen 5 and requires 5 afterwards.
                                long nextGen = c.generation + 1L;
                                c.cancelAll();
                                SceneSession owner = c.host;
                                if (owner.isOwnerActive() && c.generation == nextGen) {
                                    ResourceUtils.cancelLayoutAnimation(pageLayout, null);
                                    if (dirChanged) {
                                        NotificationSession session = ((IslandContext) owner.target).session;
                                        NotificationSession.requireMainThread();
                                        NotchTouchHandler handler = session.touchHandler;
                                        Objects.requireNonNull(handler, "actual shared ki.p6 listener");
                                        handler.restoreView(pageLayout, !xDir);
                                    }
                                    c.dismissing = true;
                                    c.horizontal = xDir;
                                    AnimationEndAction2 endStandby =
                                            new AnimationEndAction2(c, nextGen, xDir, 1);
                                    if (xDir) {
                                        ViewPropertyAnimator animator = pageLayout.animate();
                                        int width = pageLayout.getWidth();
                                        if (!slideRight) {
                                            width = -width;
                                        }
                                        animator.translationX(width)
                                                .setDuration(300L)
                                                .withEndAction(endStandby)
                                                .start();
                                    } else {
                                        pageLayout
                                                .animate()
                                                .translationY(-pageLayout.getHeight())
                                                .setDuration(300L)
                                                .withEndAction(endStandby)
                                                .start();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Non-null only when at least one generic widget or alert feature was visible or
            // offset.
            if (fallback != null) {
                // Starts a feature action labelled with the fallback's name and checks it is
                // active before any page is touched.
                FeatureAction action = controller.host.beginFeature(
                        "ki$r0 k0/d1 active non-Standby feature " + fallback);
                action.ensureActive();
                LayoutType[] pageTypes = {LayoutType.FIND_DIRECTION, LayoutType.UNASSIGNED,
                        LayoutType.CRICKET_SCORE, LayoutType.FOOTBALL_SCORE, LayoutType.ASK_AI,
                        LayoutType.MUSIC, LayoutType.EXPIRY, LayoutType.QUICK, LayoutType.WELCOME,
                        LayoutType.INCOMING_SYSTEM_CALL, LayoutType.INCOMING_OTHER_CALL,
                        LayoutType.ONGOING_SYSTEM_CALL, LayoutType.ONGOING_OTHER_CALL};
                // Every entry of the 13-type list is checked, not just the fallback, so all
                // visible or offset pages slide out together.
                for (int index = 0; index < 13; index++) {
                    LayoutType feature = pageTypes[index];
                    // Slots are read through the action's session here, not through
                    // controller.host as in the scan above.
                    View v = action.session.visibilityState.expandedSlot(feature).view;
                    if (v != null
                            && (v.getVisibility() == View.VISIBLE
                                    || (xDir ? v.getTranslationX() : v.getTranslationY()) != 0.0F)) {
                        // Map the feature to its expanded page number.
                        int page = 26;
                        // Listed ordinals map straight to a page; any other constant falls to the
                        // name match in the default branch.
                        switch (feature.ordinal()) {
                            case 5:
                                break;
                            case 6:
                                page = 27;
                                break;
                            case 7:
                                page = 29;
                                break;
                            case 8:
                                page = 28;
                                break;
                            case 17:
                                page = 2;
                                break;
                            case 28:
                                page = 20;
                                break;
                            case 25:
                                page = 17;
                                break;
                            case 26:
                                page = 18;
                                break;
                            // Matches the constant's name against fixed strings, e.g. a feature
                            // named QUICK gets page 15 and WELCOME gets page 23.
                            default: {
                                String s = feature.name();
                                if (s == null) {
                                    throw new NullPointerException("Name is null");
                                }
                                if (s.equals("CHARGING")) {
                                    page = 1;
                                } else if (s.equals("SILENT")) {
                                    page = 2;
                                } else if (s.equals("SINGLE_NOTIFICATION")) {
                                    page = 3;
                                } else if (s.equals("NOTIFICATION")) {
                                    page = 4;
                                } else if (s.equals("MUSIC")) {
                                    page = 5;
                                } else if (s.equals("WEATHER")) {
                                    page = 6;
                                } else if (s.equals("ALARM")) {
                                    page = 7;
                                } else if (s.equals("STOPWATCH")) {
                                    page = 8;
                                } else if (s.equals("TIMER")) {
                                    page = 9;
                                } else if (s.equals("SCREEN_RECORDING")) {
                                    page = 10;
                                } else if (s.equals("VOICE_RECORDING")) {
                                    page = 11;
                                } else if (s.equals("FLASH")) {
                                    page = 12;
                                } else if (s.equals("FIND_DIRECTION")) {
                                    page = 13;
                                } else if (s.equals("BLUETOOTH")) {
                                    page = 14;
                                } else if (s.equals("QUICK")) {
                                    page = 15;
                                } else if (s.equals("ANALOG_STANDBY")) {
                                    page = 16;
                                } else if (s.equals("CRICKET")) {
                                    page = 17;
                                } else if (s.equals("FOOTBALL")) {
                                    page = 18;
                                } else if (s.equals("ASK_AI")) {
                                    page = 19;
                                } else if (s.equals("DOWNLOAD")) {
                                    page = 20;
                                } else if (s.equals("DIGITAL_STANDBY")) {
                                    page = 21;
                                } else if (s.equals("EXPIRY")) {
                                    page = 22;
                                } else if (s.equals("WELCOME")) {
                                    page = 23;
                                } else if (s.equals("UNASSIGNED")) {
                                    page = 24;
                                } else if (s.equals("FACE_UNLOCK")) {
                                    page = 25;
                                } else if (s.equals("INCOMING_SYSTEM")) {
                                    page = 26;
                                } else if (s.equals("INCOMING_OTHER")) {
                                    page = 27;
                                } else if (s.equals("ONGOING_OTHER")) {
                                    page = 28;
                                } else {
                                    // A name matching none of the strings throws
                                    // IllegalArgumentException with the name appended, which ends
                                    // the page loop early.
                                    if (!s.equals("ONGOING_SYSTEM")) {
                                        throw new IllegalArgumentException(
                                                "No enum constant cook.feature.notification.ui.CookNotificationExpansion.OtherPage."
                                                        .concat(s));
                                    }
                                    page = 29;
                                }
                                break;
                            }
                        }
                        // The page number picks the MotionLayout; the view, layout and feature go
                        // to a kind-12 SwipeEndRunnable, and the action runs a 300 ms exit along
                        // the swipe axis.
                        MotionLayout layout = action.layoutForPage(page);
                        SwipeEndRunnable endAction = new SwipeEndRunnable(action, v, layout, feature, 12);
                        action.animateOut(v, xDir, slideRight, 300L, endAction);
                    }
                }
            }
        }
    }

    @Override
    public final void close() {
        // Like every touch entry point, close must run on the main thread.
        requireMainThread();
        NotificationController controller = this.notchController;
        // Only the first call does any work: the controller is nulled before cleanup, so calls
        // that arrive later see the handler as closed.
        if (controller != null) {
            this.notchController = null;
            recycleVelocityTracker();
            Set views = this.animatingViews;
            // Cancels every tracked exit or return animation, then forgets the views.
            for (View view : (Set<View>) views) {
                ResourceUtils.cancelViewAnimation(view, null);
            }
            views.clear();
            // Updates are resumed only while the host is still bound.
            if (controller.host.isBound()) {
                controller.setUpdatesPaused(false);
            }
        }
    }

    public final void onDown(View v, MotionEvent e) {
        try {
            downX = e.getRawX();
            downY = e.getRawY();

            // Clears any pause left by an interrupted gesture; onMove tests this flag, so a stale
            // pause would make the first small move act as a drag.
            notchController.setUpdatesPaused(false);

            // Recycles a tracker left by an unfinished gesture before obtaining a new one.
            recycleVelocityTracker();
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(e);

            // Stops parent containers from intercepting the rest of the gesture, so they cannot
            // take the drag over.
            if (v != null && v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
        } catch (Exception error) {
            reportError("down", error);
        }

        // Runs outside the try: an unbound timer owner throws NullPointerException here, which
        // onTouch reports as "touch", and the down then returns false.
        DataSourceHolder state = this.ownerState;
        NotificationPresenter timerOwner = state.timerOwner;
        Objects.requireNonNull(timerOwner, "Notification timer owner has not been bound");
        NotificationPresenter.checkMainThread();
        ShowSuccessTask timeout = timerOwner.popupTimeout;
        NotificationPresenter handlerOwner = state.timerOwner;
        Objects.requireNonNull(handlerOwner, "Notification timer owner has not been bound");
        NotificationPresenter.checkMainThread();
        Handler handler = handlerOwner.popupHandler;
        // Removing the timeout keeps the popup from auto-hiding while the finger is down;
        // restoreAll posts it again.
        if (timeout != null && handler != null) {
            handler.removeCallbacks(timeout);
        }
    }

    public final boolean onMove(MotionEvent e) {
        try {
            float dx = e.getRawX() - downX;
            float dy = e.getRawY() - downY;
            VelocityTracker tracker = this.velocityTracker;
            if (tracker != null) {
                tracker.addMovement(e);
            }
            // Slop is 10 px on either axis. For example, dx 6 and dy -12 passes it, pauses updates
            // and locks a vertical swipe because 6 < 12.
            if (!notchController.host.notifState.paused
                    && (Math.abs(dx) > 10.0F || Math.abs(dy) > 10.0F)) {
                notchController.setUpdatesPaused(true);
                horizontalSwipe = Math.abs(dx) > Math.abs(dy);
            }
            // Still within slop: the move is not consumed, so other handlers can still see it.
            if (!notchController.host.notifState.paused) {
                return false;
            }
            View popup = popupHost.rootLayout;
            boolean popupLive = popup != null && popup.getVisibility() == View.VISIBLE;
            // The controller decides which notification views to drag, given whether the popup
            // itself is showing.
            ArrayList views = notchController.collectNotificationViews(popupLive);
            if (horizontalSwipe) {
                // Horizontal drags follow dx only beyond 10 px; moving back within 10 px of the
                // start leaves the last offset in place until up.
                if (Math.abs(dx) > 10.0F) {
                    setTranslation(popup, dx, true);
                    for (Object v : views) {
                        setTranslation((View) v, dx, true);
                    }
                }
            } else {
                // Vertical drags follow only upward motion: dy -40 gives -40, while dy +40 or -5
                // gives 0 and returns the views to rest.
                float cy = (Math.abs(dy) > 10.0F && dy < 0.0F) ? dy : 0.0F;
                setTranslation(popup, cy, false);
                for (Object v : views) {
                    setTranslation((View) v, cy, false);
                }
            }
            return true;
        } catch (Exception error) {
            // Failures are reported as "move" and the event is left unconsumed.
            reportError("move", error);
            return false;
        }
    }

    /**
     * Can be called any number of times; the field is null afterwards either way.
     */
    public final void recycleVelocityTracker() {
        VelocityTracker tracker = this.velocityTracker;
        if (tracker != null) {
            tracker.recycle();
        }
        this.velocityTracker = null;
    }

    /**
     * Silent after close; otherwise sends the context tag and the exception's simple class name,
     * not its message.
     */
    public final void reportError(String context, Exception failure) {
        NotificationController controller = this.notchController;
        if (controller != null) {
            String exceptionName = failure.getClass().getSimpleName();
            NotificationSession.reportState(controller.host, context, exceptionName);
        }
    }

    @Override
    public final boolean onTouch(View touchedView, MotionEvent event) {
        requireMainThread();
        if (event != null) {
            NotificationController controller = this.notchController;
            // After close, or while the host is unbound, events are ignored and false is returned.
            if (controller != null && controller.host.isBound()) {
                try {
                    // getAction() is not masked, so pointer down and up events from extra fingers
                    // and any other actions fall through to return false.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            onDown(touchedView, event);
                            return true;
                        }
                        case MotionEvent.ACTION_UP:
                            return onUp(touchedView, event);
                        case MotionEvent.ACTION_MOVE:
                            return onMove(event);
                        // If a drag was active, views return along the locked axis; otherwise both
                        // axes are reset. Updates then resume and the tracker is released.
                        case MotionEvent.ACTION_CANCEL: {
                            try {
                                if (this.notchController.host.notifState.paused) {
                                    restorePopup(horizontalSwipe);
                                } else {
                                    restorePopup(true);
                                    restoreAll(false);
                                }
                                this.notchController.setUpdatesPaused(false);
                                recycleVelocityTracker();
                                return true;
                            } catch (Exception e) {
                                reportError("cancel", e);
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    reportError("touch", e);
                }
            }
        }
        return false;
    }

    public final void restorePopup(boolean horizontal) {
        // Horizontal restore failures are caught as "restore-x"; vertical ones propagate to the
        // caller.
        if (horizontal) {
            try {
                restoreAll(true);
                return;
            } catch (Exception error) {
                reportError("restore-x", error);
                return;
            }
        }
        restoreAll(false);
    }

    public final void restoreAll(boolean horizontal) {
        View popup = popupHost.rootLayout;
        // Popup work happens only while the popup is visible.
        if (popup != null && popup.getVisibility() == View.VISIBLE) {
            DataSourceHolder state = this.ownerState;
            NotificationPresenter timerOwner = state.timerOwner;
            Objects.requireNonNull(timerOwner, "Notification timer owner has not been bound");
            NotificationPresenter.checkMainThread();
            ShowSuccessTask timeout = timerOwner.popupTimeout;
            NotificationPresenter handlerOwner = state.timerOwner;
            Objects.requireNonNull(handlerOwner, "Notification timer owner has not been bound");
            NotificationPresenter.checkMainThread();
            Handler handler = handlerOwner.popupHandler;
            if (timeout != null && handler != null) {
                // The pending timeout is removed first so the repost below cannot leave two copies
                // queued.
                handler.removeCallbacks(timeout);
            }
            DataSourceHolder repostState = this.ownerState;
            NotificationPresenter repostOwner = repostState.timerOwner;
            Objects.requireNonNull(repostOwner, "Notification timer owner has not been bound");
            NotificationPresenter.checkMainThread();
            ShowSuccessTask repostTimeout = repostOwner.popupTimeout;
            NotificationPresenter repostHandlerOwner = repostState.timerOwner;
            Objects.requireNonNull(repostHandlerOwner, "Notification timer owner has not been bound");
            NotificationPresenter.checkMainThread();
            Handler repostHandler = repostHandlerOwner.popupHandler;
            if (repostTimeout != null && repostHandler != null) {
                // Defaults to 5000 ms; a missing key gives that default, and a failed read, such
                // as a value stored under another type, is ignored and keeps 5000.
                long duration = 5000L;
                try {
                    duration = this.preferences.getLong("key_expanded_popup_duration", 5000L);
                } catch (Exception e) {
                }
                repostHandler.postDelayed(repostTimeout, duration);
            }
            restoreView(popup, horizontal);
        }
        NotificationController controller = this.notchController;
        View expanded = controller.host.viewRegistry.rootLayout;
        // Widget views are restored only when the expanded root is absent or hidden.
        if (expanded == null || expanded.getVisibility() != View.VISIBLE) {
            for (LayoutType feature : NotificationSession.widgetTypes) {
                View v = controller.host.visibilityState.expandedSlot(feature).view;
                if (feature == LayoutType.ANALOG_STANDBY || feature == LayoutType.DIGITAL_STANDBY) {
                    SceneSession sc = controller.host.scene.standbySession;
                    // Without a standby session the owner cleanup is skipped, but the view is
                    // still restored below.
                    if (sc != null) {
                        SceneSession.checkMainThreadStandby();
                        StandbyClockController c =
                                (StandbyClockController)
                                        ((EnumMap) sc.handlerOrSlots).get(SceneSession.slotToDisplay(feature));
                        // The direction change is judged before finishHide runs, since that call
                        // may clear the page's dismissing state.
                        boolean dirChanged = c != null && c.dismissing && c.horizontal != horizontal;
                        if (c != null) {
                            c.finishHide();
                        }
                        if (dirChanged) {
                            // Zeroes the offset along the axis the page was being dismissed on.
                            controller.host.touchHandler.restoreView(v, !horizontal);
                        }
                    }
                }
                if (feature == LayoutType.DOWNLOAD_UPLOAD) {
                    DownloadIslandController m = controller.host.scene.actionOwner;
                    boolean attached = m.layoutAttached;
                    boolean dirChanged = attached && m.dismissHorizontal != horizontal;
                    // A running band animation is cancelled only if a dismissal had been started;
                    // the flag is then cleared whatever its value.
                    if (attached) {
                        RelativeLayout band = m.downloadLayout;
                        if (band != null) {
                            ResourceUtils.cancelLayoutAnimation(band, null);
                        }
                    }
                    m.layoutAttached = false;
                    if (dirChanged) {
                        controller.host.touchHandler.restoreView(v, !horizontal);
                    }
                }
                if (feature == LayoutType.WEATHER) {
                    ExpandedWeatherOwner w = controller.host.scene.weatherCard;
                    ExpandedWeatherOwner.assertMainThread();
                    boolean dirChanged = w.pendingOpen && w.dismissHorizontal != horizontal;
                    // Cleanup runs only when cancelOpenRequest reports true and the owner is
                    // active.
                    if (w.cancelOpenRequest() && w.isActive()) {
                        View root = w.rootLayout;
                        if (root != null
                                && root.getVisibility() == View.VISIBLE
                                && w.getWeatherVisibility() == 0
                                && w.contentPresenter != null) {
                            // A visible root with weather visibility 0 and a content presenter
                            // gets a snapshot; any other state hides the weather view.
                            w.ownerBound = false;
                            w.deliverSnapshot();
                        } else {
                            w.hideWeather();
                        }
                    }
                    if (dirChanged) {
                        controller.host.touchHandler.restoreView(v, !horizontal);
                    }
                }
                // Each widget view is restored on the requested axis, whatever its type.
                controller.host.touchHandler.restoreView(v, horizontal);
            }
        }
        LayoutType[] alertTypes = NotificationSession.alertTypes;
        // Alert views are restored on every call, even when the expanded root is visible.
        for (LayoutType feature : alertTypes) {
            NotificationSession session = controller.host;
            session.touchHandler.restoreView(session.visibilityState.expandedSlot(feature).view, horizontal);
        }
    }

    public final void restoreView(View v, boolean horizontal) {
        requireMainThread();
        NotificationController controller = this.notchController;
        // Ignored after close, while the host is unbound, or for null or non-visible views, so a
        // hidden view keeps its offset.
        if (controller != null
                && controller.host.isBound()
                && v != null
                && v.getVisibility() == View.VISIBLE) {
            animatingViews.add(v);
            if (horizontal) {
                // Returns in 200 ms, quicker than the 300 ms exits; only the requested axis is
                // reset.
                v.animate().translationX(0.0F).setDuration(200L).start();
                return;
            }
            v.animate().translationY(0.0F).setDuration(200L).start();
        }
    }

    public final boolean onUp(View v, MotionEvent e) {
        try {
            float dx = e.getRawX() - downX;
            float dy = e.getRawY() - downY;
            VelocityTracker tracker = this.velocityTracker;
            if (tracker != null) {
                tracker.addMovement(e);
                // Units of 1000 give velocities in pixels per second for the 1000 threshold below.
                this.velocityTracker.computeCurrentVelocity(1000);
            }
            VelocityTracker xTracker = this.velocityTracker;
            float vx = xTracker == null ? 0.0F : xTracker.getXVelocity();
            VelocityTracker yTracker = this.velocityTracker;
            float vy = yTracker == null ? 0.0F : yTracker.getYVelocity();

            if (notchController.host.notifState.paused) {
                if (horizontalSwipe) {
                    // Dismisses on distance or speed: dx 200 dismisses to the right; dx -60 with
                    // vx -1200 dismisses to the left; dx 80 with vx 300 springs back.
                    if (Math.abs(dx) > 150.0F || Math.abs(vx) > 1000.0F) {
                        dismiss(true, dx > 0.0F);
                    } else {
                        restorePopup(true);
                    }
                } else if ((Math.abs(dy) > 150.0F || Math.abs(vy) > 1000.0F) && dy < 0.0F) {
                    dismiss(false, false);
                } else {
                    restoreAll(false);
                }
                // Resumes updates and releases the tracker whichever outcome was chosen.
                notchController.setUpdatesPaused(false);
                recycleVelocityTracker();

                DataSourceHolder state = notchController.host.notifState;
                // The two flags are cleared only when a swipe was marked as in progress.
                if (state.swipeInProgress) {
                    state.bandIgnoreVersion = false;
                    state.notchMeasurePending = false;
                }
                return true;
            }
            // Movement under 10 px on both axes is a tap: performClick runs and false is returned.
            if (Math.abs(dx) < 10.0F && Math.abs(dy) < 10.0F) {
                recycleVelocityTracker();
                if (v != null) {
                    v.performClick();
                    return false;
                }
            } else {
                // Movement past the slop that never paused updates: resume updates, release the
                // tracker and do not consume the event.
                notchController.setUpdatesPaused(false);
                recycleVelocityTracker();
                return false;
            }
        } catch (Exception error) {
            // Failures are reported as "up" and the event is not consumed.
            reportError("up", error);
        }
        return false;
    }
}

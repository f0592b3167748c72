/*
 * Builds and runs one standby clock page, analog or digital depending on the face type given at
 * construction. The constructor inflates the page, adds it to the expanded container, binds it as
 * the expanded view for its layout type, and hands the views to a CornerRadiusController.
 * onSourceOpening binds clock and step-count content into a CallOverlay session and marks the page
 * shown. tryHide and dismiss hide the page and tear it down. A generation counter, bumped by
 * cancelAll and finishHide, is reported through getTimeout.
 */
package app.notch;

import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

import java.util.Objects;

public final class StandbyClockController implements PolicyContinuation {
    public final SceneSession host;
    public final ClockFaceType clockType;
    public final RelativeLayout rootLayout;
    public final View visibleLayout;
    public final MotionLayout motionLayout;
    public final CornerRadiusController transitions;
    public CallOverlay session;
    public IslandPresentation animation;
    /**
     * finishHide bumps this once when the page was shown, and cancelAll bumps it again, so
     * cancelling a shown page advances it by two.
     */
    public long generation;
    /**
     * The tail task posted by onReturn; cancelAll removes it from the handler.
     */
    public DispatchTask3 delayedHide;
    /**
     * Set when the face opens and cleared by finishHide, which does nothing while this is false.
     */
    public boolean shown;
    public long startStamp;
    public long endStamp;
    public final LayoutType standbyType;
    public boolean paused;
    // A swipe dismissal of this page is running, and along which axis (NotchTouchHandler).
    public boolean dismissing;
    public boolean horizontal;

    public StandbyClockController(SceneSession host, ClockFaceType clockType) {
        this.host = host;
        this.clockType = clockType;
        boolean analog = clockType == ClockFaceType.ANALOG;
        standbyType = analog ? LayoutType.ANALOG_STANDBY : LayoutType.DIGITAL_STANDBY;
        LayoutInflater inflater = LayoutInflater.from(((NativeWindowOwner) host.owner).views.emptySmallLayout.getContext());
        int client = analog
                ? R.layout.layout_notch_big_stand_by_analog_clock
                : R.layout.layout_notch_big_stand_by_digital_clock;
        NativeWindowOwner nativeWindowOwner = (NativeWindowOwner) host.owner;
        // attachToRoot is false, so the container only supplies layout params; addExpandedPage
        // adds the page afterwards.
        rootLayout = (RelativeLayout) inflater.inflate(
                client,
                nativeWindowOwner.views.expandedContainer,
                false);
        // requireNonNull makes a layout that lacks either view fail here in the constructor.
        visibleLayout = Objects.requireNonNull(rootLayout.findViewById(analog
                ? R.id.visibleAnalogStandbyLayout
                : R.id.visibleDigitalStandbyLayout));
        motionLayout = Objects.requireNonNull((MotionLayout) rootLayout.findViewById(analog
                ? R.id.analogStandByMotionLayout
                : R.id.digitalStandByMotionLayout));
        nativeWindowOwner.views.addExpandedPage(rootLayout);
        // Registers the page under its layout type; dismiss later unbinds it by passing null.
        nativeWindowOwner.visibilityOwner.bindExpandedView(this.standbyType, rootLayout);
        this.transitions = new CornerRadiusController(
                (NativeWindowOwner) host.owner,
                (NativeScene) host.target,
                (IslandAnimationController) host.context,
                (Handler) host.powerOrHandler,
                analog ? Defaults.ANALOG_CLOCK : Defaults.DIGITAL_CLOCK,
                this);
        this.transitions.bindExpandedViews(rootLayout, visibleLayout, motionLayout,
                new DimenSupplier(3));
    }

    @Override
    public final boolean isActive() {
        return host.isOwnerActive();
    }

    @Override
    public final long getTimeout() {
        return generation;
    }

    @Override
    public final long getDuration() {
        return endStamp;
    }

    @Override
    public final void onError(String reason) {
    }

    @Override
    public final boolean onChargingResult(IslandPresentation token) {
        // True only for the presentation currently held, so a token that cancelAll dropped no
        // longer matches.
        return animation == token;
    }

    @Override
    public final long getStartTime() {
        return startStamp;
    }

    /**
     * Incrementing generation changes what getTimeout reports, so holders of an older value see
     * a mismatch.
     */
    public final void cancelAll() {
        finishHide();
        generation++;
        if (delayedHide != null) {
            ((Handler) host.powerOrHandler).removeCallbacks(delayedHide);
            delayedHide = null;
        }
        // The field is cleared before cancel, so onChargingResult already rejects the token while
        // its cancel runs.
        IslandPresentation pending = animation;
        animation = null;
        if (pending != null) {
            pending.cancel();
        }
    }

    public final void finishHide() {
        if (!shown) {
            return;
        }
        shown = false;
        generation++;
        ResourceUtils.cancelLayoutAnimation(rootLayout, null);
    }

    public final void dismiss() {
        CornerRadiusController transitionController = transitions;
        LayoutType outgoing = standbyType;
        RelativeLayout outgoingRoot = rootLayout;
        SceneSession sceneHost = host;

        // Nested finally blocks ensure close runs even if tryHide throws, and that the page is
        // unbound and removed even if close throws.
        try {
            try {
                tryHide(true);
            } finally {
                transitionController.close();
            }
        } finally {
            ((NativeWindowOwner) sceneHost.owner).visibilityOwner.bindExpandedView(outgoing, null);
            ViewParent parent = outgoingRoot.getParent();
            NativeWindowOwner windowOwner = (NativeWindowOwner) sceneHost.owner;
            // The page is removed only while it is still inside the expanded container, so one
            // already moved or removed is left alone.
            if (parent == windowOwner.views.expandedContainer) {
                windowOwner.views.expandedContainer.removeView(outgoingRoot);
            }
        }
    }

    public final void tryHide(boolean force) {
        // A closed host leaves every view untouched.
        if (host.closed) {
            return;
        }
        boolean pendingHide = animation != null && animation.liveSource && !animation.failureReported;
        // Without force, this returns when there is nothing to hide: no live presentation awaiting
        // a result, the page not shown, and the slot not visible.
        if (!force && !pendingHide && !shown
                && ((NativeWindowOwner) host.owner).visibilityOwner.expandedSlot(standbyType)
                        .visibility != View.VISIBLE) {
            return;
        }
        // Timers and the presentation are cancelled before any view changes.
        cancelAll();
        ResourceUtils.cancelLayoutAnimation(rootLayout, null);
        ResourceUtils.cancelViewAnimation(visibleLayout, null);
        rootLayout.setVisibility(View.GONE);
        // Alpha is reset to 1 so the next show does not start from a value left by a cancelled
        // animation.
        rootLayout.setAlpha(1.0F);
        visibleLayout.setVisibility(View.GONE);
        ((NativeWindowOwner) host.owner).visibilityOwner.setExpandedVisibility(standbyType, View.GONE);
        ((IslandAnimationController) host.context).hideIfEmpty();
        closeSession();
    }

    /**
     * The face opened: its content is bound as the standby content's entry for this face (the
     * session's ContentStateManager): clock, calendar and weather through a StandByBinder, the step
     * count through a step pill fed by the shared StepCounter. The face then counts as shown.
     */
    @Override
    public final void onSourceOpening() {
        // When the owner is inactive, the open request is ignored and nothing changes.
        if (!isActive()) {
            return;
        }
        ContentStateManager content = (ContentStateManager) host.contentCallback;
        // Any previous session is closed before its map entry is replaced.
        closeSession();
        CallOverlay overlay = new CallOverlay(content, clockType, rootLayout, generation);
        content.entries.put(clockType, overlay);
        session = overlay;
        overlay.binder = new StandByBinder(content.owner.service, rootLayout, clockType, overlay);
        overlay.binder.bind();
        // The counter is created once and kept on the shared content, so later openings of either
        // face reuse it.
        if (content.stepCounter == null) {
            content.stepCounter = new StepCounter(content.owner.service, new StepSink(new StepPillRegistry(content.owner)));
        }
        StepSink steps = content.stepCounter.listener;
        boolean analog = clockType == ClockFaceType.ANALOG;
        StepPill pill = new StepPill(new StepPillView(steps,
                rootLayout.findViewById(analog ? R.id.txtStepCountAnalog : R.id.txtStepCountDigital),
                rootLayout.findViewById(analog ? R.id.txtTurnOnStepCountAnalog : R.id.txtTurnOnStepCountDigital)));
        // The pill is keyed by this overlay in the step registry.
        steps.registry.pills.put(overlay, pill);
        overlay.thumbnail = pill;
        content.stepCounter.start();
        shown = true;
        startStamp = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onReturn() {
        ClockFaceType nextType = clockType == ClockFaceType.ANALOG
                ? ClockFaceType.DIGITAL
                : ClockFaceType.ANALOG;
        // Asks the host to dismiss toward the other face: analog goes to digital, and digital goes
        // to analog.
        host.dismissAttempt(nextType, new CallbackDispatcher3(this, 2));
        ((NativeScene) host.target).volumeSession.setExpanded(false);
        long requestGeneration = generation;
        // Captures the generation at posting time; a later cancelAll bumps it and also unposts
        // this task.
        delayedHide = new DispatchTask3(20, requestGeneration, this);
        // postDelayed returns false when the handler cannot queue, for example on a quitting
        // looper, and that is treated as fatal here.
        if (!((Handler) host.powerOrHandler).postDelayed(delayedHide, 500L)) {
            throw new IllegalStateException("Standby opening tail rejected");
        }
    }

    public final void closeSession() {
        // The field is cleared before close, so no closed session stays referenced even if close
        // throws.
        CallOverlay currentSession = session;
        session = null;
        if (currentSession != null) {
            currentSession.close();
        }
    }
}

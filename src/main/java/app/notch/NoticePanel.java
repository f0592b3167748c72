/*
 * Manages a welcome or expiry notice view inside the expanded notch container, using a LayoutType
 * slot whose visibility lives in shared state. Each scheduling call cancels the previous work and
 * bumps ticket. It then starts a MainThreadSubscriber whose guard and cancel action are built with
 * that new ticket value. As a PolicyContinuation it reports active only while the panel, its owner
 * and the owner's service are alive, and opening or return events fail a still-active task. close
 * is terminal: it hides the panel, detaches listeners and removes the view.
 */
package app.notch;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class NoticePanel implements PolicyContinuation, AutoCloseable {

    public final MusicController host;
    public final boolean welcome;
    public final LayoutType noticeType;
    public CornerRadiusController resource;
    public MotionLayout motionLayout;
    public RelativeLayout container;
    public View closeButton, actionButton, swipeArea, dismissButton, hiddenView;
    public TextView titleText, bodyText, detailText, extraText;
    public LottieAnimationView animation;
    public boolean closed, hidden;
    public MainThreadSubscriber task;
    public IslandPresentation pending;
    public long ticket, startTime, endTime;

    public NoticePanel(MusicController owner, boolean welcome) {
        this.host = owner; this.welcome = welcome;
        // Picks the shared-state slot this panel reads and writes; a welcome panel and an expiry
        // panel never use the same slot.
        noticeType = welcome ? LayoutType.WELCOME : LayoutType.EXPIRY;
    }

    @Override
    public boolean isActive() {
        return !host.closed && !closed && host.host.isActiveService(host.host.service);
    }

    @Override
    public long getTimeout() { return ticket; }

    @Override
    public void onError(String token) {}

    @Override
    public long getStartTime() { return startTime; }

    @Override
    public long getDuration() { return endTime; }

    @Override
    public void onSourceOpening() { if (task != null && task.isActive()) task.onError(null); }

    @Override
    public boolean onChargingResult(IslandPresentation e) { return pending == e; }

    @Override
    public void onReturn() { if (task != null && task.isActive()) task.onError(null); }

    public void hide(boolean force) {
        // Without force, hiding happens only while the slot is visible (0 is View.VISIBLE); close
        // passes true to hide regardless.
        if (!force && host.host.state.expandedSlot(noticeType).visibility != 0) return;
        cancelPending();
        if (container != null) {
            ResourceUtils.cancelLayoutAnimation(container, null);
            container.clearAnimation();
            container.setVisibility(View.GONE);
            container.setAlpha(1.0f);
        }
        if (hiddenView != null) {
            ResourceUtils.cancelViewAnimation(hiddenView, null);
            hiddenView.setVisibility(View.GONE);
        }
        if (animation != null) animation.cancelAnimation();
        host.host.state.setExpandedVisibility(noticeType, View.GONE);
    }

    public void cancelPending() {
        // Incrementing ticket first means any guard or cancel action built with the old value no
        // longer matches. The fields are cleared before cancel runs, so a re-entrant call from
        // cancel sees no pending work.
        ticket++;
        MainThreadSubscriber t = task;
        task = null;
        IslandPresentation p = pending;
        pending = null;
        if (t != null) t.cancel();
        if (p != null) p.cancel();
    }

    public View findViewOrThrow(int id) {
        // Throws NullPointerException naming the id when the container lacks that view; container
        // must already be set.
        return (View) Objects.requireNonNull(container.findViewById(id), "Actual notice resource " + id);
    }

    @Override
    public void close() {
        closed = true;
        hide(true);
        if (resource != null) resource.close();
        // Listeners below are only detached when the view was inflated; closeButton, actionButton
        // and swipeArea must then be non-null.
        if (container == null) return;
        closeButton.setOnClickListener(null);
        actionButton.setOnClickListener(null);
        swipeArea.setOnTouchListener(null);
        if (dismissButton != null) dismissButton.setOnClickListener(null);
        if (animation != null) { animation.removeAllAnimatorListeners(); animation.cancelAnimation(); }
        NotificationSession session = host.host.session;
        RelativeLayout v = container;
        // getClass serves as a null check on session before the main-thread assertion.
        session.getClass();
        NotificationSession.requireMainThread();
        session.actionHandler.unregisterAppearance(v);
        host.host.state.bindExpandedView(noticeType, null);
        host.host.views.expandedContainer.removeView(container);
    }

    public Cancelable scheduleUnconditional(BooleanSupplier condition, ResultCallback12 cb) {
        cancelPending();
        long t = ticket;
        // Guard kind 2 and cancel kind 1 mark this path, while scheduleIfIdle uses 1 and 0; both
        // capture ticket t as it stands after cancelPending.
        GuardedCondition2 guard = new GuardedCondition2(this, t, condition, 2);
        MainThreadSubscriber task = host.createTask(guard, cb);
        this.task = task;
        task.runSafely(new NoticeSetupTask(this, task, 2));
        return new CancelAction3(this, task, t, 1);
    }

    public Cancelable scheduleIfIdle(BooleanSupplier condition, ResultCallback12 cb) {
        // When the view is missing or its slot is not visible, the callback gets (null, null) at
        // once and a ResourceReleaser is returned without scheduling anything.
        if (container == null || host.host.state.expandedSlot(noticeType).visibility != 0) {
            cb.onResult(null, null);
            return new ResourceReleaser(0);
        }
        cancelPending();
        long t = ticket;
        GuardedCondition2 guard = new GuardedCondition2(this, t, condition, 1);
        MainThreadSubscriber task = host.createTask(guard, cb);
        this.task = task;
        task.runSafely(new NoticeSetupTask(this, task, 1));
        return new CancelAction3(this, task, t, 0);
    }
}

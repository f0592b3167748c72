/*
 * Drives a scale animation of one view and ties its life to an anchor view's window attachment.
 * The constructor records the view's starting scale and registers for attach events. Attaching
 * calls resume, which posts scaleRunnable on the anchor; detaching calls close, which cancels
 * everything for good and unregisters. isActive folds the flags, the activity state, attachment
 * and the supplied condition into one check, and cancelAndReset stops the posted runnable and any
 * running animator set and puts the recorded scale back.
 */
package app.notch;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.function.BooleanSupplier;

public final class ScaleTransitionHelper implements AutoCloseable, View.OnAttachStateChangeListener {
    public final View anchorView;
    public final BooleanSupplier canAnimateCondition;
    public final Runnable endAction;
    public final View extraView;
    public final View scaledView;
    public final float originalScaleX;
    public final float originalScaleY;
    public final Activity activity;
    public final TaskRunnable2 scaleRunnable = new TaskRunnable2(this, 18);

    public AnimatorSet scaleAnimator;
    public boolean active = true;
    public boolean closed;
    public boolean paused;

    // Finds a view by its id name, falling back to a view tagged with that name.
    public static View findViewByName(View view, String viewName) {
        Context context = view.getContext();
        Resources resources = view.getResources();
        // getIdentifier returns 0 for an unknown id name, which skips findViewById and goes
        // straight to the tag lookup.
        int id = resources.getIdentifier(viewName, "id", context.getPackageName());
        View found = id == 0 ? null : view.findViewById(id);
        if (found == null) {
            found = view.findViewWithTag(viewName);
        }
        // When neither lookup finds a view it throws, so callers never receive null.
        if (found == null) {
            throw new IllegalStateException("Original Try target missing: " + viewName);
        }
        return found;
    }

    public ScaleTransitionHelper(Activity activity, View anchorView, View scaledView, View extraView, Runnable endAction, BooleanSupplier canAnimateCondition) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.scaledView = scaledView;
        this.extraView = extraView;
        this.endAction = endAction;
        this.canAnimateCondition = canAnimateCondition;
        // With no scaled view the recorded scale defaults to 1, and cancelAndReset skips the
        // restore.
        originalScaleX = scaledView == null ? 1f : scaledView.getScaleX();
        originalScaleY = scaledView == null ? 1f : scaledView.getScaleY();
        anchorView.addOnAttachStateChangeListener(this);
    }

    public final void cancelAndReset() {
        active = false;
        anchorView.removeCallbacks(scaleRunnable);
        // The field is cleared before cancel, so anything run from the cancel callbacks sees no
        // animator in progress.
        AnimatorSet animator = scaleAnimator;
        if (animator != null) {
            scaleAnimator = null;
            animator.cancel();
        }
        View view = scaledView;
        if (view != null) {
            view.setScaleX(originalScaleX);
            view.setScaleY(originalScaleY);
        }
    }

    @Override
    public void close() {
        // close is idempotent, and once closed is set resume also returns early, so the helper
        // cannot be restarted.
        if (closed) {
            return;
        }
        cancelAndReset();
        closed = true;
        anchorView.removeOnAttachStateChangeListener(this);
    }

    public final void resume() {
        if (closed) {
            return;
        }
        active = true;
        // A paused helper is marked active but posts nothing.
        if (paused) {
            return;
        }
        View anchor = anchorView;
        // Posting only happens while attached; otherwise onViewAttachedToWindow calls resume
        // later. Removing first keeps at most one copy of the runnable queued.
        if (anchor.isAttachedToWindow()) {
            anchor.removeCallbacks(scaleRunnable);
            anchor.post(scaleRunnable);
        }
    }

    /**
     * All six conditions must hold; a finishing or destroyed activity or a false supplier stops
     * animation even while the anchor is attached.
     */
    public final boolean isActive() {
        return active
                && !closed
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && anchorView.isAttachedToWindow()
                && canAnimateCondition.getAsBoolean();
    }

    /**
     * Both axes share the same from and to values over 500 ms, and the animator is returned
     * unstarted for the caller to run or combine.
     */
    public final ObjectAnimator createScaleAnimator(float from, float to) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, from, to);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(scaledView, scaleX, scaleY);
        animator.setDuration(500L);
        animator.addUpdateListener(new AnimationUpdateListener(this, 6));
        return animator;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        resume();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Detaching is final: close unregisters this listener, so a later re-attach does not
        // resume.
        close();
    }
}

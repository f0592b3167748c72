/*
 * Combines three cancellation behaviours in one Cancelable, and the constructor used picks which
 * one through kind. Kind 0 holds a view, kind 1 holds an ExpandedWeatherOwner and its view, and
 * kind 2 holds a SingleNotifPresenter. For kinds 1 and 2, the shared cancelled flag means only the
 * first cancel has any effect. Kind 0 cancels its animator and clears the view's render effect
 * every time cancel is called. For kind 1, start runs a blur animation whose frames go through
 * AnimationUpdater. release clears the owner's smallAnimator only while this action is still the
 * one stored there.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;

public final class CancelableAction implements Cancelable {
    /**
     * Picks the branch in cancel: 0 and 1 have their own cases, and any other value, as set by the
     * presenter constructor, takes the default branch.
     */
    public final int kind;
    /**
     * Kind 1 stores the ExpandedWeatherOwner here and kind 2 the SingleNotifPresenter; kind 0
     * reads this field as a ValueAnimator in cancel and nulls it once that animator is stopped.
     */
    public Object owner;
    /**
     * Holds a View for kinds 0 and 1; for kind 2, cancel reads it as a CancelableTask and clears
     * it before cancelling that task.
     */
    public Object target;
    public boolean cancelled;

    public CancelableAction(View view) {
        this.kind = 0;
        this.target = view;
    }

    public CancelableAction(ExpandedWeatherOwner expandedWeatherOwner, View view) {
        this.kind = 1;
        this.owner = expandedWeatherOwner;
        this.target = view;
    }

    public CancelableAction(SingleNotifPresenter singleNotifPresenter) {
        this.kind = 2;
        this.owner = singleNotifPresenter;
    }

    @Override
    public final void cancel() {
        switch (this.kind) {
            case 0:
                this.cancelled = true;
                // The animator is cancelled and loses all its update listeners, so no frame queued
                // after this can touch the view.
                ValueAnimator valueAnimator = (ValueAnimator) this.owner;
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                    ((ValueAnimator) this.owner).removeAllUpdateListeners();
                    this.owner = null;
                }
                // setRenderEffect exists only from API 31 (S), so the blur is cleared only on
                // those releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ((View) this.target).setRenderEffect(null);
                    break;
                }
                break;
            case 1:
                // Runs the owner's main-thread assertion before any state is changed.
                ExpandedWeatherOwner.assertMainThread();
                if (!this.cancelled) {
                    release();
                    break;
                }
                break;
            default:
                // The flag stops a repeated cancel from removing the action or cancelling the task
                // twice. The action takes itself out of the presenter's extraList, then nulls its
                // task reference before cancelling that task.
                if (!this.cancelled) {
                    this.cancelled = true;
                    ((ArrayList) ((SingleNotifPresenter) this.owner).extraList).remove(this);
                    CancelableTask cancelableTask = (CancelableTask) this.target;
                    this.target = null;
                    if (cancelableTask != null) {
                        cancelableTask.cancel();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Kind 1: on API 31 and later the small weather view un-blurs from radius 10 to 0 over 200 ms;
     * frames after a cancel are skipped by the update listener.
     */
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ValueAnimator blur = ValueAnimator.ofFloat(10.0f, 0.0f);
            blur.setDuration(200L);
            blur.addUpdateListener(new AnimationUpdater(this, 1, this.target));
            blur.start();
        }
    }

    public void release() {
        if (!this.cancelled) {
            this.cancelled = true;
            ExpandedWeatherOwner expandedWeatherOwner = (ExpandedWeatherOwner) this.owner;
            // Only the action still stored as the owner's smallAnimator clears the blur and
            // empties the slot, so a newer action that replaced it keeps its own state.
            if (expandedWeatherOwner.smallAnimator == this) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ((View) this.target).setRenderEffect(null);
                }
                expandedWeatherOwner.smallAnimator = null;
            }
        }
    }
}

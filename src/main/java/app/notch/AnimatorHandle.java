/*
 * Lets one view animation started by a ClockPageController, MusicScene or RecordingPage be stopped
 * at most once. The constructor fixes kind at 0, 1 or 2. Each method switches on kind to cast
 * owner and reach that owner's slot for its current handle: pendingTask, spinTask or
 * runningAnimator. cancel checks the main thread through the owner's static helper, stops the
 * animator and then calls release. release clears the view's render effect and the owner's slot
 * and drops the animator. The canceled flag turns every later call to either method into a no-op.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

import java.util.Objects;

public final class AnimatorHandle implements Cancelable {
    // Selects which owner type this handle was created for
    public final int kind;
    public final Object owner;
    public final View view;
    /**
     * Set by the first release, including the one that cancel makes; both methods return at once
     * when it is true.
     */
    public boolean canceled;
    /**
     * May be null, in which case cancel and release skip every animator step.
     */
    public ValueAnimator animator;

    public AnimatorHandle(ClockPageController owner, View view) {
        this.kind = 0;
        this.owner = owner;
        this.view = Objects.requireNonNull(view);
    }

    public AnimatorHandle(MusicScene owner, View view) {
        this.kind = 1;
        this.owner = owner;
        this.view = Objects.requireNonNull(view);
    }

    public AnimatorHandle(RecordingPage owner, View view) {
        this.kind = 2;
        this.owner = owner;
        this.view = Objects.requireNonNull(view);
    }

    /**
     * Marks the handle canceled and unhooks it without stopping the animator, so a running
     * animator called here alone keeps going with no listeners left. Kind 1 uses
     * MusicScene.spinTask, kind 2 uses RecordingPage.runningAnimator, and kind 0 or any other
     * value uses ClockPageController.pendingTask.
     */
    public final void release() {
        switch (this.kind) {
            case 1:
                if (!this.canceled) {
                    this.canceled = true;
                    MusicScene owner = (MusicScene) this.owner;
                    // Only the handle the owner currently holds clears the render effect and the
                    // slot, so releasing a superseded handle leaves the newer handle's effect and
                    // slot alone.
                    if (owner.spinTask == this) {
                        // View.setRenderEffect exists from API 31 (Android S); older releases have
                        // no effect to clear.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            this.view.setRenderEffect(null);
                        }
                        owner.spinTask = null;
                    }
                    // Listeners are removed so the animator no longer calls back into this handle
                    // or its owner, and then the reference is dropped.
                    if (this.animator != null) {
                        this.animator.removeAllUpdateListeners();
                        this.animator.removeAllListeners();
                        this.animator = null;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (!this.canceled) {
                    this.canceled = true;
                    RecordingPage owner2 = (RecordingPage) this.owner;
                    if (owner2.runningAnimator == this) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            this.view.setRenderEffect(null);
                        }
                        owner2.runningAnimator = null;
                    }
                    if (this.animator != null) {
                        this.animator.removeAllUpdateListeners();
                        this.animator.removeAllListeners();
                        this.animator = null;
                        return;
                    }
                    return;
                }
                return;
            default:
                if (!this.canceled) {
                    this.canceled = true;
                    ClockPageController owner3 = (ClockPageController) this.owner;
                    if (owner3.pendingTask == this) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            this.view.setRenderEffect(null);
                        }
                        owner3.pendingTask = null;
                    }
                    if (this.animator != null) {
                        this.animator.removeAllUpdateListeners();
                        this.animator.removeAllListeners();
                        this.animator = null;
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Must run on the main thread; each kind asserts this with its owner's static check before it
     * touches the animator.
     */
    @Override
    public final void cancel() {
        switch (this.kind) {
            case 1:
                MusicScene.checkMainThread();
                if (!this.canceled) {
                    // Listeners are removed before ValueAnimator.cancel because cancel delivers
                    // onAnimationCancel and onAnimationEnd to registered listeners; removing them
                    // first keeps end callbacks from running for a cancelled animation.
                    if (this.animator != null) {
                        this.animator.removeAllUpdateListeners();
                        this.animator.removeAllListeners();
                        this.animator.cancel();
                    }
                    // release then sets canceled and clears the owner's slot and render effect;
                    // its own listener removal finds nothing left to remove.
                    release();
                    return;
                }
                return;
            case 2:
                RecordingPage.requireMainThread();
                if (!this.canceled) {
                    if (this.animator != null) {
                        this.animator.removeAllUpdateListeners();
                        this.animator.removeAllListeners();
                        this.animator.cancel();
                    }
                    release();
                    return;
                }
                return;
            default:
                ClockPageController.assertMainThread();
                if (!this.canceled) {
                    if (this.animator != null) {
                        this.animator.removeAllUpdateListeners();
                        this.animator.removeAllListeners();
                        this.animator.cancel();
                    }
                    release();
                    return;
                }
                return;
        }
    }
}

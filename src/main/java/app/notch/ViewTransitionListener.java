/*
 * Sets a view's transition visibility when an animation or transition ends, unless it was
 * cancelled, and toggles layout transitions on the view's parent. The constructor records the
 * parent at that moment and calls setTransitionGroup(true). Non-reversed end callbacks and onClear
 * apply the stored visibility and call setTransitionGroup(false). onFinish calls it with true and
 * sets visibility 0, as does a reversed start. The cancelled flag stops later visibility changes
 * but not the group toggling.
 */
package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class ViewTransitionListener extends AnimatorListenerAdapter implements LifecycleListener3 {
    public final View view;
    public final int visibility;
    public final ViewGroup parent;
    public final boolean transitionEnabled;
    /**
     * Last value passed to CookUtils.setLayoutTransitionsEnabled; it starts false, so the
     * constructor's call with true takes effect when a parent exists.
     */
    public boolean visible;
    public boolean cancelled = false;

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            ViewTransitionUtils.setTransitionVisibility(this.view, this.visibility);

            if (this.parent != null) {
                this.parent.invalidate();
            }
        }

        this.setTransitionGroup(false);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator, boolean isReverse) {
        if (isReverse) {
            ViewTransitionUtils.setTransitionVisibility(this.view, 0);

            if (this.parent != null) {
                this.parent.invalidate();
            }
        }

    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        if (!isReverse) {
            if (!this.cancelled) {
                ViewTransitionUtils.setTransitionVisibility(this.view, this.visibility);

                if (this.parent != null) {
                    this.parent.invalidate();
                }
            }

            this.setTransitionGroup(false);
        }

    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    @Override
    public final void onItemAdded(Transition2 transition) {
        // Removes itself from a transition as soon as it is added.
        transition.removeListener(this);
    }

    @Override
    public final void onItemRemoved(Transition2 transition) {
    }

    @Override
    public final void onItemChanged(Transition2 transition) {
    }

    @Override
    public final void onClear() {
        this.setTransitionGroup(false);
        if (!this.cancelled) {
            ViewTransitionUtils.setTransitionVisibility(this.view, this.visibility);
        }

    }

    @Override
    public final void onFinish() {
        this.setTransitionGroup(true);
        if (!this.cancelled) {
            ViewTransitionUtils.setTransitionVisibility(this.view, 0);
        }

    }

    public final void setTransitionGroup(boolean value) {
        // Skips the call when the value is unchanged or the view had no parent; without a parent,
        // visible is not updated either.
        if (this.transitionEnabled && this.visible != value) {
            ViewGroup group = this.parent;
            if (group != null) {
                this.visible = value;
                CookUtils.setLayoutTransitionsEnabled(group, value);
            }
        }

    }

    public ViewTransitionListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
        // The parent is taken at construction; a later move of the view does not change which
        // group is toggled.
        this.parent = (ViewGroup) view.getParent();
        boolean transitionGroup = true;
        this.transitionEnabled = transitionGroup;
        this.setTransitionGroup(transitionGroup);
    }

}

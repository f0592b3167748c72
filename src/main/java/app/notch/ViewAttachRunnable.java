/*
 * A posted action with guards. It first removes itself from the owner's pendingPosts, so the list
 * shrinks whether or not it acts. It runs the action only if the owner is active, the generation
 * captured at posting still matches and the view is attached to a window.
 */
package app.notch;

import android.view.View;

public final class ViewAttachRunnable implements Runnable {
    public final ExpandedWeatherOwner owner;
    public final View view;
    public final long generation;
    public final Runnable action;

    public ViewAttachRunnable(ExpandedWeatherOwner expandedWeatherOwner, View view, long generation, Runnable runnable) {
        this.owner = expandedWeatherOwner;
        this.view = view;
        this.generation = generation;
        this.action = runnable;
    }

    @Override
    public final void run() {
        ExpandedWeatherOwner expandedWeatherOwner = this.owner;
        expandedWeatherOwner.pendingPosts.remove(this);
        if (expandedWeatherOwner.isActive() && this.generation == expandedWeatherOwner.generation && this.view.isAttachedToWindow()) {
            this.action.run();
        }
    }
}

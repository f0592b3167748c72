/*
 * Must run on the main thread. It takes itself off the dismisser's pending list before checking
 * whether the dismisser is active, so the entry goes away whether or not the action runs.
 */
package app.notch;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

/**
 * Deferred notification-state runnable.
 *
 * Runs action only if dismisser is still active.
 */
public final class DeferredPagerAction implements Runnable {
    public final ViewPager2 pager;
    public final ScopedResources dismisser;
    public final Runnable action;

    public DeferredPagerAction(ScopedResources dismisser, ViewPager2 pager, Runnable action) {
        this.dismisser = dismisser;
        this.pager = pager;
        this.action = action;
    }

    @Override
    public final void run() {
        ScopedResources.requireMainThread();
        ((ArrayList) dismisser.pending).remove(this);
        // When the dismisser is no longer active, the action is skipped and nothing else happens.
        if (dismisser.isActive()) {
            action.run();
        }
    }
}

package app.notch;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

/**
 * A task posted to a pager by ScopedResources.postWhenPagerReady. It leaves the owner's pending
 * list when it runs, and runs the task only while the owner is still active; a failure goes to
 * the owner's onError.
 */
public final class DeferredRunnable2 implements Runnable {
    public final ScopedResources owner;
    public final ViewPager2 pager;
    public final Runnable task;

    public DeferredRunnable2(ScopedResources owner, ViewPager2 pager, Runnable task) {
        this.owner = owner;
        this.pager = pager;
        this.task = task;
    }

    @Override
    public final void run() {
        ((ArrayList) owner.pending).remove(this);
        if (!owner.isActive()) {
            return;
        }
        try {
            task.run();
        } catch (Exception error) {
            owner.onError(error);
        }
    }
}

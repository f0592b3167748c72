package app.notch;

import android.os.Handler;
import android.os.SystemClock;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.HashSet;

public final class MultiContinuationTask implements Runnable {
    public final int mode;
    public final ScopedResources owner;
    public final ArrayList items;

    public MultiContinuationTask(ScopedResources owner, ArrayList items, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ScopedResources owner = this.owner;
                ArrayList items = this.items;
                owner.getClass();
                try {
                    MultiNotifPage page = ((NotchFeatureHelper) owner.source).getNotificationPanel();
                    MultiNotifAdapter adapter = page == null ? null : page.adapter;
                    if (adapter != null) {
                        // The mode-1 task is handed to submitItems along with the items; it is not
                        // run here. Nothing is submitted when the panel or its adapter is missing.
                        adapter.submitItems(items, new MultiContinuationTask(owner, items, 1));
                    }
                } catch (Exception error) {
                    owner.onError(error);
                }
                return;
            case 1:
                ScopedResources owner1 = this.owner;
                owner1.getClass();
                ScopedResources.requireMainThread();
                if (owner1.isActive() && !this.items.isEmpty()) {
                    try {
                        MultiNotifPage page = ((NotchFeatureHelper) owner1.source).getNotificationPanel();
                        ViewPager2 pager1 = page == null ? null : page.pager;
                        if (pager1 != null) {
                            owner1.postWhenPagerReady(pager1, new MultiContinuationTask(owner1, this.items, 2));
                        }
                    } catch (Exception error) {
                        owner1.onError(error);
                    }
                }
                return;
            default:
                ScopedResources owner2 = this.owner;
                MultiNotifPage page = ((NotchFeatureHelper) owner2.source).getNotificationPanel();
                ViewPager2 pager = page == null ? null : page.pager;
                int index = pager == null ? 0 : pager.getCurrentItem();
                ArrayList items2 = this.items;
                // The current page is clamped into [0, size - 1], and to 0 for an empty list. With
                // 3 items and the pager on page 5, max becomes 2; with no items it is 0.
                int max = Math.max(0, Math.min(index, Math.max(0, items2.size() - 1)));
                if (pager != null) {
                    pager.setCurrentItem(max, false);
                }
                // The pager is moved before the page null check; a missing page throws here, and
                // the exception leaves run() to whoever runs the task.
                if (page == null) {
                    throw new IllegalStateException("Loaded multi continuation lost its owner");
                }
                page.updateArrows(max, items2.size());
                try {
                    // Only a failure in updateDots is routed to onError; the switch and colour
                    // tasks below are still scheduled after it.
                    page.updateDots(items2.size(), max);
                } catch (Exception error) {
                    owner2.onError(error);
                }
                ViewPager2 pagerRef = page.pager;
                if (pagerRef != null) {
                    owner2.postWhenPagerReady(pagerRef, new SwitchTask(owner2, items2, max, 5));
                }
                // The HandlerTask is added to the owner's set before posting and is used as the
                // post's token. If the handler refuses the post, the task is cancelled and an
                // IllegalStateException is thrown.
                HandlerTask task = new HandlerTask(owner2);
                ((HashSet) owner2.extra).add(task);
                if (!((Handler) owner2.target).postAtTime(new ColorLookupTask(owner2, task, items2, max, 1), task, SystemClock.uptimeMillis())) {
                    task.cancel();
                    throw new IllegalStateException("Multi color Main launch rejected");
                }
                return;
        }
    }
}
